/*
 * Builds and animates a blocky humanoid model from seventeen box parts, each with its own texture
 * offset, size and pivot. The constructor lays out every part once. On each frame a render call
 * first writes joint angles from the walk and look inputs, then draws all parts inside one pushed
 * matrix. The limb formulas appear twice, once for the entity path and once for the snapshot path,
 * and the two must stay identical for both to pose the model the same way.
 */
package hu.belnevik.aoa.hunter.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyModelPart;
import net.tslat.aoa3.port.render.LegacyRenderContext;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

/**
 * Parts are grouped by shared pivots rather than parented, so the pieces of one limb move together
 * only because the angle methods give them the same rotation each frame.
 */
public class ModelWalker extends LegacyModel implements NativeSnapshotModel {
	//fields
		private LegacyModelPart head;
		private LegacyModelPart body;
		private LegacyModelPart rightArm;
		private LegacyModelPart leftArm;
		private LegacyModelPart rightLeg;
		private LegacyModelPart leftLeg;
		/**
		 * Larger 8x7x8 box on the same origin pivot as head's 6x6x6 box, so it encloses head and
		 * turns with it.
		 */
		private LegacyModelPart head2;
		private LegacyModelPart rightArm2;
		private LegacyModelPart leftArm2;
		private LegacyModelPart leftArm3;
		private LegacyModelPart rightArm3;
		private LegacyModelPart leftArm4;
		private LegacyModelPart rightArm4;
		private LegacyModelPart leftLeg2;
		private LegacyModelPart rightLeg2;
		private LegacyModelPart leftLeg3;
		private LegacyModelPart rightLeg3;
	  
		/**
		 * All boxes sit on one 64x64 texture sheet, and every part restates that size with
		 * setTextureSize. Every part starts with zero rotation, which is the pose before the first
		 * angle update.
		 */
		public ModelWalker()
		{
			textureWidth = 64;
			textureHeight = 64;
			
				// The u,v pair passed to each constructor is the part's corner on the texture
				// sheet. Parts that share a pair, such as rightArm and leftArm at 51,24, draw the
				// same region.
				head = new LegacyModelPart(this, 33, 3);
				head.addBox(-3F, -6F, -3F, 6, 6, 6);
				head.setRotationPoint(0F, 0F, 0F);
				head.setTextureSize(64, 64);
				head.mirror = true;
				setRotation(head, 0F, 0F, 0F);
				body = new LegacyModelPart(this, 16, 16);
				body.addBox(-4F, 0F, -2F, 8, 12, 4);
				body.setRotationPoint(0F, 0F, 0F);
				body.setTextureSize(64, 64);
				body.mirror = true;
				setRotation(body, 0F, 0F, 0F);
				// rightArm, rightArm2, rightArm3 and rightArm4 all pivot at -5,2,0, and their left
				// twins at 5,2,0. Their boxes sit at different y offsets below the shoulder, so
				// one rotation swings the whole stacked arm.
				rightArm = new LegacyModelPart(this, 51, 24);
				rightArm.addBox(-2F, 7F, -2F, 2, 2, 4);
				rightArm.setRotationPoint(-5F, 2F, 0F);
				rightArm.setTextureSize(64, 64);
				rightArm.mirror = true;
				setRotation(rightArm, 0F, 0F, 0F);
				leftArm = new LegacyModelPart(this, 51, 24);
				leftArm.addBox(0F, 7F, -2F, 2, 2, 4);
				leftArm.setRotationPoint(5F, 2F, 0F);
				leftArm.setTextureSize(64, 64);
				leftArm.mirror = true;
				setRotation(leftArm, 0F, 0F, 0F);
				// The leg boxes stack downward from the hip at y 12. leftLeg2 and rightLeg2 cover
				// y 0 to 4, leg3 covers 4 to 8 and leg covers 8 to 12. The leg3 pivots sit half a
				// unit off the others, at 2 and -3 instead of 2.5 and -2.5.
				rightLeg = new LegacyModelPart(this, 0, 33);
				rightLeg.addBox(-1F, 8F, 0F, 2, 4, 2);
				rightLeg.setRotationPoint(-2.5F, 12F, 0F);
				rightLeg.setTextureSize(64, 64);
				rightLeg.mirror = true;
				setRotation(rightLeg, 0F, 0F, 0F);
				leftLeg = new LegacyModelPart(this, 0, 33);
				leftLeg.addBox(-1F, 8F, 0F, 2, 4, 2);
				leftLeg.setRotationPoint(2.5F, 12F, 0F);
				leftLeg.setTextureSize(64, 64);
				leftLeg.mirror = true;
				setRotation(leftLeg, 0F, 0F, 0F);
				head2 = new LegacyModelPart(this, 0, 0);
				head2.addBox(-4F, -7F, -4F, 8, 7, 8);
				head2.setRotationPoint(0F, 0F, 0F);
				head2.setTextureSize(64, 64);
				head2.mirror = true;
				setRotation(head2, 0F, 0F, 0F);
				rightArm2 = new LegacyModelPart(this, 40, 16);
				rightArm2.addBox(0F, -2F, -2F, 1, 12, 4);
				rightArm2.setRotationPoint(-5F, 2F, 0F);
				rightArm2.setTextureSize(64, 64);
				rightArm2.mirror = true;
				setRotation(rightArm2, 0F, 0F, 0F);
				leftArm2 = new LegacyModelPart(this, 40, 16);
				leftArm2.addBox(-1F, -2F, -2F, 1, 12, 4);
				leftArm2.setRotationPoint(5F, 2F, 0F);
				leftArm2.setTextureSize(64, 64);
				leftArm2.mirror = true;
				setRotation(leftArm2, 0F, 0F, 0F);
				leftArm3 = new LegacyModelPart(this, 51, 16);
				leftArm3.addBox(0F, -1F, -2F, 2, 2, 4);
				leftArm3.setRotationPoint(5F, 2F, 0F);
				leftArm3.setTextureSize(64, 64);
				leftArm3.mirror = true;
				setRotation(leftArm3, 0F, 0F, 0F);
				rightArm3 = new LegacyModelPart(this, 51, 16);
				rightArm3.addBox(-2F, -1F, -2F, 2, 2, 4);
				rightArm3.setRotationPoint(-5F, 2F, 0F);
				rightArm3.setTextureSize(64, 64);
				rightArm3.mirror = true;
				setRotation(rightArm3, 0F, 0F, 0F);
				leftArm4 = new LegacyModelPart(this, 51, 16);
				leftArm4.addBox(0F, 3F, -2F, 2, 2, 4);
				leftArm4.setRotationPoint(5F, 2F, 0F);
				leftArm4.setTextureSize(64, 64);
				leftArm4.mirror = true;
				setRotation(leftArm4, 0F, 0F, 0F);
				rightArm4 = new LegacyModelPart(this, 51, 16);
				rightArm4.addBox(-2F, 3F, -2F, 2, 2, 4);
				rightArm4.setRotationPoint(-5F, 2F, 0F);
				rightArm4.setTextureSize(64, 64);
				rightArm4.mirror = true;
				setRotation(rightArm4, 0F, 0F, 0F);
				leftLeg2 = new LegacyModelPart(this, 0, 16);
				leftLeg2.addBox(-2F, 0F, -2F, 4, 4, 4);
				leftLeg2.setRotationPoint(2.5F, 12F, 0F);
				leftLeg2.setTextureSize(64, 64);
				leftLeg2.mirror = true;
				setRotation(leftLeg2, 0F, 0F, 0F);
				rightLeg2 = new LegacyModelPart(this, 0, 16);
				rightLeg2.addBox(-2F, 0F, -2F, 4, 4, 4);
				rightLeg2.setRotationPoint(-2.5F, 12F, 0F);
				rightLeg2.setTextureSize(64, 64);
				rightLeg2.mirror = true;
				setRotation(rightLeg2, 0F, 0F, 0F);
				leftLeg3 = new LegacyModelPart(this, 0, 25);
				leftLeg3.addBox(-1F, 4F, -1F, 3, 4, 3);
				leftLeg3.setRotationPoint(2F, 12F, 0F);
				leftLeg3.setTextureSize(64, 64);
				leftLeg3.mirror = true;
				setRotation(leftLeg3, 0F, 0F, 0F);
				rightLeg3 = new LegacyModelPart(this, 0, 25);
				rightLeg3.addBox(-1F, 4F, -1F, 3, 4, 3);
				rightLeg3.setRotationPoint(-3F, 12F, 0F);
				rightLeg3.setTextureSize(64, 64);
				rightLeg3.mirror = true;
				setRotation(rightLeg3, 0F, 0F, 0F);
		}

		/**
		 * Entity path. The entity is not passed on; the call delegates with a null snapshot, so
		 * both render routes share one posing and drawing routine.
		 */
		@Override
		public void render(Entity entity, float f, float f1, float f2, float f3, float f4, float f5) {
			aoa$renderSnapshot(null, f, f1, f2, f3, f4, f5);
		}
		
		/**
		 * Angles are written before any part is drawn, so each frame renders with the current pose
		 * rather than the previous one. f5 is the scale handed to every part.
		 */
		@Override
		public void aoa$renderSnapshot(LegacyModelActorSnapshot snapshot, float f, float f1, float f2, float f3, float f4, float f5) {
			this.aoa$setRotationAnglesSnapshot(f, f1, f2, f3, f4, f5, snapshot);
			// The push and pop bracket every draw, so any transform applied while drawing is
			// undone before the caller continues. Removing either call unbalances the matrix
			// stack.
			LegacyRenderContext.pushMatrix();
					head.render(f5);
					body.render(f5);
					rightArm.render(f5);
					leftArm.render(f5);
					rightLeg.render(f5);
					leftLeg.render(f5);
					head2.render(f5);
					rightArm2.render(f5);
					leftArm2.render(f5);
					leftArm3.render(f5);
					rightArm3.render(f5);
					leftArm4.render(f5);
					rightArm4.render(f5);
					leftLeg2.render(f5);
					rightLeg2.render(f5);
					leftLeg3.render(f5);
					rightLeg3.render(f5);
			LegacyRenderContext.popMatrix();
		}
		
		/**
		 * Writes all three Euler angles at once. The constructor uses it to zero each part.
		 */
		private void setRotation(LegacyModelPart model, float x, float y, float z)
		{
				model.rotateAngleX = x;
				model.rotateAngleY = y;
				model.rotateAngleZ = z;
		}

		/**
		 * Mirrors aoa$setRotationAnglesSnapshot line for line. A change to one formula must be
		 * copied to the other, or the two paths will pose the model differently.
		 */
		@Override
		public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, Entity entityIn) {

				// Mth.RAD_TO_DEG is degrees per radian, so a yaw of 90 degrees gives about 1.571
				// radians. head and head2 get equal values so the nested boxes never separate.
				head.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
				// Pitch uses a smaller divisor than yaw, so each degree of pitch tilts the head
				// slightly more than a degree. For example, 30 gives about 0.554 radians instead
				// of 0.524.
				head.rotateAngleX = headPitch / 54.11268F;
				head2.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
				head2.rotateAngleX = headPitch / 54.11268F;
				// Arms swing with amplitude limbSwingAmount radians, since the 2.0 and 0.5 cancel.
				// At limbSwing 0 and limbSwingAmount 1, the +PI phase gives cos(PI) = -1, so the
				// right arm sits at -1 radian. When limbSwingAmount is 0 every limb returns to 0
				// whatever limbSwing is.
				rightArm.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F) * limbSwingAmount * 0.5F);
				rightArm.rotateAngleZ = 0.0F;
				rightArm2.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F) * limbSwingAmount * 0.5F);
				rightArm2.rotateAngleZ = 0.0F;
				rightArm3.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F) * limbSwingAmount * 0.5F);
				rightArm3.rotateAngleZ = 0.0F;
				rightArm4.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F) * limbSwingAmount * 0.5F);
				rightArm4.rotateAngleZ = 0.0F;
				// The left arm omits the PI offset, so it is always the negative of the right arm.
				// At limbSwing 0 and amount 1 it sits at +1 radian.
				leftArm.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 2.0F) * limbSwingAmount * 0.5F);
				leftArm.rotateAngleZ = 0.0F;
				leftArm2.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 2.0F) * limbSwingAmount * 0.5F);
				leftArm2.rotateAngleZ = 0.0F;
				leftArm3.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 2.0F) * limbSwingAmount * 0.5F);
				leftArm3.rotateAngleZ = 0.0F;
				leftArm4.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 2.0F) * limbSwingAmount * 0.5F);
				leftArm4.rotateAngleZ = 0.0F;
				// The right leg has no PI offset, so it moves opposite the right arm and in step
				// with the left arm. Its amplitude is 1.4 times limbSwingAmount, giving 1.4
				// radians in the example above.
				rightLeg.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 1.4F) * limbSwingAmount);
				rightLeg.rotateAngleY = 0.0F;
				rightLeg2.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 1.4F) * limbSwingAmount);
				rightLeg2.rotateAngleY = 0.0F;
				rightLeg3.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 1.4F) * limbSwingAmount);
				rightLeg3.rotateAngleY = 0.0F;
				// The left legs take the PI phase, giving -1.4 radians in the same example. Unlike
				// the right legs, nothing here resets their Y angle, which keeps whatever was last
				// set, zero from the constructor.
				leftLeg.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F) * limbSwingAmount);
				leftLeg2.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F) * limbSwingAmount);
				leftLeg3.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F) * limbSwingAmount);
		}

	/**
	 * Snapshot path, called by aoa$renderSnapshot. It applies the same angle rules as
	 * setRotationAngles.
	 */
	@Override
	public void aoa$setRotationAnglesSnapshot(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, LegacyModelActorSnapshot snapshot) {

		// Same yaw and pitch conversion as the entity path. Yaw divides by degrees per radian,
		// while pitch uses the smaller 54.11268 divisor.
		head.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
		head.rotateAngleX = headPitch / 54.11268F;
		head2.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
		head2.rotateAngleX = headPitch / 54.11268F;
		rightArm.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F) * limbSwingAmount * 0.5F);
		rightArm.rotateAngleZ = 0.0F;
		rightArm2.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F) * limbSwingAmount * 0.5F);
		rightArm2.rotateAngleZ = 0.0F;
		rightArm3.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F) * limbSwingAmount * 0.5F);
		rightArm3.rotateAngleZ = 0.0F;
		rightArm4.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F) * limbSwingAmount * 0.5F);
		rightArm4.rotateAngleZ = 0.0F;
		leftArm.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 2.0F) * limbSwingAmount * 0.5F);
		leftArm.rotateAngleZ = 0.0F;
		leftArm2.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 2.0F) * limbSwingAmount * 0.5F);
		leftArm2.rotateAngleZ = 0.0F;
		leftArm3.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 2.0F) * limbSwingAmount * 0.5F);
		leftArm3.rotateAngleZ = 0.0F;
		leftArm4.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 2.0F) * limbSwingAmount * 0.5F);
		leftArm4.rotateAngleZ = 0.0F;
		// Same phases as the entity path. The right limbs pair with the opposite arm, and the left
		// legs use the PI offset.
		rightLeg.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 1.4F) * limbSwingAmount);
		rightLeg.rotateAngleY = 0.0F;
		rightLeg2.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 1.4F) * limbSwingAmount);
		rightLeg2.rotateAngleY = 0.0F;
		rightLeg3.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F) * 1.4F) * limbSwingAmount);
		rightLeg3.rotateAngleY = 0.0F;
		leftLeg.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F) * limbSwingAmount);
		leftLeg2.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F) * limbSwingAmount);
		leftLeg3.rotateAngleX = (float) ((Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F) * limbSwingAmount);
	}
}
