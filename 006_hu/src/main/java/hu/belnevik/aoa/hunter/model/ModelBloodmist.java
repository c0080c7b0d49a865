/*
 * Builds a static block model out of 25 box parts and draws them all with no animation. The
 * constructor gives each part a texture offset, a box, a pivot and a fixed rotation. Most parts
 * come in pairs that share a box and texture offset, with one pivoted at x=3 and the other at
 * x=-11, which gives two identical frames 14 units apart. Five 2x2x10 rods sit at fixed tilts.
 * Both render paths call an empty angle hook and then draw every part at the given scale, so the
 * output depends only on the constructor's state and that scale.
 */
package hu.belnevik.aoa.hunter.model;

import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyModelPart;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

/**
 * Serves both the entity render path and the snapshot render path, and both draw the same fixed
 * geometry.
 */
public class ModelBloodmist extends LegacyModel implements NativeSnapshotModel {
	/**
	 * Each part is assigned once in the constructor. The render methods dereference every field
	 * without checks, so a part that is added must be built there.
	 */
	private LegacyModelPart shape1;
	private LegacyModelPart shape2;
	private LegacyModelPart shape3;
	private LegacyModelPart shape4;
	private LegacyModelPart shape5;
	private LegacyModelPart shape6;
	private LegacyModelPart shape7;
	private LegacyModelPart shape8;
	private LegacyModelPart shape9;
	private LegacyModelPart shape10;
	private LegacyModelPart shape11;
	private LegacyModelPart shape12;
	private LegacyModelPart shape13;
	private LegacyModelPart shape14;
	private LegacyModelPart shape15;
	private LegacyModelPart shape16;
	private LegacyModelPart shape17;
	private LegacyModelPart shape18;
	private LegacyModelPart shape19;
	private LegacyModelPart shape20;
	private LegacyModelPart shape21;
	private LegacyModelPart shape22;
	private LegacyModelPart shape23;
	private LegacyModelPart shape24;
	private LegacyModelPart shape25;

	public ModelBloodmist() {
		// Every texture offset below must fit inside 64x32. Under the usual box unwrap of
		// 2*(depth+width) by depth+height, shape5 at (46,10) with a 1x6x8 box needs 18 by 14
		// texels. That reaches exactly u=64 and ends at v=24. shape3 at (12,20) with 2x2x10 needs
		// 24 by 12 and ends exactly at v=32.
		textureWidth = 64;
		textureHeight = 32;

		// Box offsets are relative to the pivot. For the x=3 frame, shape1 covers x 10..11 and
		// shape5 covers x 3..4, giving walls at both ends of the 8-wide floor shape7. That floor
		// covers y 18..19, and the top shape11 covers y 11..12.
		shape1 = new LegacyModelPart(this, 28, 10);
		shape1.addBox(7.0F, -6.0F, 0.0F, 1, 6, 8);
		shape1.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape1.setTextureSize(64, 32);
		shape1.mirror = true;
		setRotation(shape1, 0.0F, 0.0F, 0.0F);
		shape2 = new LegacyModelPart(this, 28, 10);
		shape2.addBox(7.0F, -6.0F, 0.0F, 1, 6, 8);
		shape2.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape2.setTextureSize(64, 32);
		shape2.mirror = true;
		setRotation(shape2, 0.0F, 0.0F, 0.0F);
		// This 2x2x10 bar starts at z offset -3 and so reaches 3 units in front of the frame's
		// front edge. Its pair does the same at the x=-11 pivot.
		shape3 = new LegacyModelPart(this, 12, 20);
		shape3.addBox(3.0F, -4.0F, -3.0F, 2, 2, 10);
		shape3.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape3.setTextureSize(64, 32);
		shape3.mirror = true;
		setRotation(shape3, 0.0F, 0.0F, 0.0F);
		shape4 = new LegacyModelPart(this, 12, 20);
		shape4.addBox(3.0F, -4.0F, -3.0F, 2, 2, 10);
		shape4.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape4.setTextureSize(64, 32);
		shape4.mirror = true;
		setRotation(shape4, 0.0F, 0.0F, 0.0F);
		shape5 = new LegacyModelPart(this, 46, 10);
		shape5.addBox(0.0F, -6.0F, 0.0F, 1, 6, 8);
		shape5.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape5.setTextureSize(64, 32);
		shape5.mirror = true;
		setRotation(shape5, 0.0F, 0.0F, 0.0F);
		shape6 = new LegacyModelPart(this, 46, 10);
		shape6.addBox(0.0F, -6.0F, 0.0F, 1, 6, 8);
		shape6.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape6.setTextureSize(64, 32);
		shape6.mirror = true;
		setRotation(shape6, 0.0F, 0.0F, 0.0F);
		shape7 = new LegacyModelPart(this, 0, 0);
		shape7.addBox(0.0F, 0.0F, 0.0F, 8, 1, 8);
		shape7.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape7.setTextureSize(64, 32);
		shape7.mirror = true;
		setRotation(shape7, 0.0F, 0.0F, 0.0F);
		shape8 = new LegacyModelPart(this, 0, 0);
		shape8.addBox(0.0F, 0.0F, 0.0F, 8, 1, 8);
		shape8.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape8.setTextureSize(64, 32);
		shape8.mirror = true;
		setRotation(shape8, 0.0F, 0.0F, 0.0F);
		// These single-texel cubes sit at x offsets 2 and 5, at y -1 just above the floor and at y
		// -6 just below the top. Each position appears once per frame.
		shape9 = new LegacyModelPart(this, 0, 0);
		shape9.addBox(5.0F, -1.0F, 0.0F, 1, 1, 1);
		shape9.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape9.setTextureSize(64, 32);
		shape9.mirror = true;
		setRotation(shape9, 0.0F, 0.0F, 0.0F);
		shape10 = new LegacyModelPart(this, 0, 0);
		shape10.addBox(5.0F, -1.0F, 0.0F, 1, 1, 1);
		shape10.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape10.setTextureSize(64, 32);
		shape10.mirror = true;
		setRotation(shape10, 0.0F, 0.0F, 0.0F);
		shape11 = new LegacyModelPart(this, 32, 0);
		shape11.addBox(0.0F, -7.0F, 0.0F, 8, 1, 8);
		shape11.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape11.setTextureSize(64, 32);
		shape11.mirror = true;
		setRotation(shape11, 0.0F, 0.0F, 0.0F);
		shape12 = new LegacyModelPart(this, 32, 0);
		shape12.addBox(0.0F, -7.0F, 0.0F, 8, 1, 8);
		shape12.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape12.setTextureSize(64, 32);
		shape12.mirror = true;
		setRotation(shape12, 0.0F, 0.0F, 0.0F);
		shape13 = new LegacyModelPart(this, 0, 0);
		shape13.addBox(2.0F, -1.0F, 0.0F, 1, 1, 1);
		shape13.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape13.setTextureSize(64, 32);
		shape13.mirror = true;
		setRotation(shape13, 0.0F, 0.0F, 0.0F);
		shape14 = new LegacyModelPart(this, 0, 0);
		shape14.addBox(2.0F, -1.0F, 0.0F, 1, 1, 1);
		shape14.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape14.setTextureSize(64, 32);
		shape14.mirror = true;
		setRotation(shape14, 0.0F, 0.0F, 0.0F);
		shape15 = new LegacyModelPart(this, 0, 0);
		shape15.addBox(5.0F, -6.0F, 0.0F, 1, 1, 1);
		shape15.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape15.setTextureSize(64, 32);
		shape15.mirror = true;
		setRotation(shape15, 0.0F, 0.0F, 0.0F);
		shape16 = new LegacyModelPart(this, 0, 0);
		shape16.addBox(5.0F, -6.0F, 0.0F, 1, 1, 1);
		shape16.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape16.setTextureSize(64, 32);
		shape16.mirror = true;
		setRotation(shape16, 0.0F, 0.0F, 0.0F);
		// Here the -11 copy comes before the 3 copy, the reverse of the other pairs. This only
		// changes the order in which the two are drawn.
		shape17 = new LegacyModelPart(this, 0, 0);
		shape17.addBox(2.0F, -6.0F, 0.0F, 1, 1, 1);
		shape17.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape17.setTextureSize(64, 32);
		shape17.mirror = true;
		setRotation(shape17, 0.0F, 0.0F, 0.0F);
		shape18 = new LegacyModelPart(this, 0, 0);
		shape18.addBox(2.0F, -6.0F, 0.0F, 1, 1, 1);
		shape18.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape18.setTextureSize(64, 32);
		shape18.mirror = true;
		setRotation(shape18, 0.0F, 0.0F, 0.0F);
		// Back panel at z offset 7, which closes the 8-deep frame on the far side between the two
		// end walls.
		shape19 = new LegacyModelPart(this, 0, 11);
		shape19.addBox(1.0F, -6.0F, 7.0F, 6, 6, 1);
		shape19.setRotationPoint(3.0F, 18.0F, -3.0F);
		shape19.setTextureSize(64, 32);
		shape19.mirror = true;
		setRotation(shape19, 0.0F, 0.0F, 0.0F);
		shape20 = new LegacyModelPart(this, 0, 11);
		shape20.addBox(1.0F, -6.0F, 7.0F, 6, 6, 1);
		shape20.setRotationPoint(-11.0F, 18.0F, -3.0F);
		shape20.setTextureSize(64, 32);
		shape20.mirror = true;
		setRotation(shape20, 0.0F, 0.0F, 0.0F);
		// Every rod uses the same box, centred on its pivot in x and z and extending 10 units up
		// from it, so each rod swings about its base. Angles are in radians: 1.919862 is about 110
		// degrees and 0.3490659 about 20 degrees.
		shape21 = new LegacyModelPart(this, 0, 19);
		shape21.addBox(-1.0F, -10.0F, -1.0F, 2, 10, 2);
		shape21.setRotationPoint(-13.0F, 19.0F, 0.0F);
		shape21.setTextureSize(64, 32);
		shape21.mirror = true;
		setRotation(shape21, 1.919862F, -0.3490659F, 0.0F);
		shape22 = new LegacyModelPart(this, 0, 19);
		shape22.addBox(-1.0F, -10.0F, -1.0F, 2, 10, 2);
		// Mirrors shape21 across x. The pivot x is negated and so is the Y angle, so the two rods
		// splay symmetrically.
		shape22.setRotationPoint(13.0F, 19.0F, 0.0F);
		shape22.setTextureSize(64, 32);
		shape22.mirror = true;
		setRotation(shape22, 1.919862F, 0.3490659F, 0.0F);
		shape23 = new LegacyModelPart(this, 0, 19);
		shape23.addBox(-1.0F, -10.0F, -1.0F, 2, 10, 2);
		// Stands upright with no rotation, midway between the two tilted rods that follow.
		shape23.setRotationPoint(0.0F, 11.0F, 7.0F);
		shape23.setTextureSize(64, 32);
		shape23.mirror = true;
		setRotation(shape23, 0.0F, 0.0F, 0.0F);
		shape24 = new LegacyModelPart(this, 0, 19);
		shape24.addBox(-1.0F, -10.0F, -1.0F, 2, 10, 2);
		shape24.setRotationPoint(5.0F, 11.0F, 7.0F);
		shape24.setTextureSize(64, 32);
		shape24.mirror = true;
		// -0.8726646 rad is about -50 degrees. Paired with shape25, which negates both the pivot x
		// and the Y angle.
		setRotation(shape24, -0.8726646F, 0.3490659F, 0.0F);
		shape25 = new LegacyModelPart(this, 0, 19);
		shape25.addBox(-1.0F, -10.0F, -1.0F, 2, 10, 2);
		shape25.setRotationPoint(-5.0F, 11.0F, 7.0F);
		shape25.setTextureSize(64, 32);
		shape25.mirror = true;
		setRotation(shape25, -0.8726646F, -0.3490659F, 0.0F);
	}

	@Override
	public void render(Entity entity, float f, float f1, float f2, float f3, float f4, float f5) {
		// The angle hook runs before any part is drawn, so an override could pose parts for this
		// frame. Here it is empty and the constructor angles are kept. f5 is the scale passed to
		// each part.
		setRotationAngles(f, f1, f2, f3, f4, f5, entity);
		shape1.render(f5);
		shape2.render(f5);
		shape3.render(f5);
		shape4.render(f5);
		shape5.render(f5);
		shape6.render(f5);
		shape7.render(f5);
		shape8.render(f5);
		shape9.render(f5);
		shape10.render(f5);
		shape11.render(f5);
		shape12.render(f5);
		shape13.render(f5);
		shape14.render(f5);
		shape15.render(f5);
		shape16.render(f5);
		shape17.render(f5);
		shape18.render(f5);
		shape19.render(f5);
		shape20.render(f5);
		shape21.render(f5);
		shape22.render(f5);
		shape23.render(f5);
		shape24.render(f5);
		shape25.render(f5);
	}

	@Override
	public void aoa$renderSnapshot(LegacyModelActorSnapshot snapshot, float limbSwing, float limbSwingAmount,
								   float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		// Same order and parts as render, but driven by a snapshot instead of a live entity. Keep
		// both part lists in step when adding or removing a part.
		aoa$setRotationAnglesSnapshot(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, snapshot);
		shape1.render(scale);
		shape2.render(scale);
		shape3.render(scale);
		shape4.render(scale);
		shape5.render(scale);
		shape6.render(scale);
		shape7.render(scale);
		shape8.render(scale);
		shape9.render(scale);
		shape10.render(scale);
		shape11.render(scale);
		shape12.render(scale);
		shape13.render(scale);
		shape14.render(scale);
		shape15.render(scale);
		shape16.render(scale);
		shape17.render(scale);
		shape18.render(scale);
		shape19.render(scale);
		shape20.render(scale);
		shape21.render(scale);
		shape22.render(scale);
		shape23.render(scale);
		shape24.render(scale);
		shape25.render(scale);
	}

	/**
	 * Sets all three angles, in radians, so any earlier rotation on the part is replaced rather
	 * than added to.
	 */
	private void setRotation(LegacyModelPart model, float x, float y, float z) {
		model.rotateAngleX = x;
		model.rotateAngleY = y;
		model.rotateAngleZ = z;
	}

	/**
	 * Left empty, so nothing changes the parts between frames and the fixed poses set in the
	 * constructor stay in place.
	 */
	@Override
	public void setRotationAngles(float f, float f1, float f2, float f3, float f4, float f5, Entity entity) {
	}

	/**
	 * Empty like setRotationAngles, so the snapshot's values have no effect on the pose.
	 */
	@Override
	public void aoa$setRotationAnglesSnapshot(float limbSwing, float limbSwingAmount, float ageInTicks,
											  float netHeadYaw, float headPitch, float scale,
											  LegacyModelActorSnapshot snapshot) {}
}
