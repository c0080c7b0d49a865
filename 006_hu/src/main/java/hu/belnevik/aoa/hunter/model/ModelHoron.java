/*
 * Builds a 36-piece block model on a 128×64 texture sheet and animates it with a walking cycle.
 * The constructor creates every part once and fixes its texture offset, box, pivot and resting
 * angles. Each render entry point first writes the frame's angles into the shared part fields and
 * only then draws every part at the given scale, so a frame always shows angles computed from its
 * own inputs. No part is parented to another. Every arm, leg and head piece therefore gets its
 * group's angle written one by one, and that shared angle keeps a group moving together. The
 * entity path and the snapshot path compute identical angles from the same numeric arguments.
 */
package hu.belnevik.aoa.hunter.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyModelPart;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

/**
 * All four overridden methods must keep their supertype signatures. The render and snapshot
 * methods mirror each other line for line, so a part added to one list must also be added to the
 * other.
 */
public class ModelHoron extends LegacyModel implements NativeSnapshotModel {
    /**
     * The parts form groups by the formula that moves them: the head pieces share the yaw, the
     * rightArm pieces share one swing, the leftArm pieces the opposite swing, and each leg strip
     * swings with the solid leg block of its side. body, body2 and body3 are never reposed. Every
     * field is assigned in the constructor before any other method reads it.
     */
    private LegacyModelPart body;
    private LegacyModelPart rightArm;
    private LegacyModelPart leftArm;
    private LegacyModelPart rightLeg;
    private LegacyModelPart leftLeg;
    private LegacyModelPart body2;
    private LegacyModelPart body3;
    private LegacyModelPart leftArm2;
    private LegacyModelPart rightArm2;
    private LegacyModelPart rightArm3;
    private LegacyModelPart rightArm4;
    private LegacyModelPart rightArm5;
    private LegacyModelPart rightArm6;
    private LegacyModelPart rightArm7;
    private LegacyModelPart rightArm8;
    private LegacyModelPart rightArm9;
    private LegacyModelPart leftArm3;
    private LegacyModelPart leftArm4;
    private LegacyModelPart leftArm5;
    private LegacyModelPart rightArm10;
    private LegacyModelPart leftArm6;
    private LegacyModelPart rightArm11;
    private LegacyModelPart head;
    private LegacyModelPart head2;
    private LegacyModelPart head3;
    private LegacyModelPart head4;
    private LegacyModelPart head5;
    private LegacyModelPart head6;
    private LegacyModelPart head7;
    private LegacyModelPart rightArm12;
    private LegacyModelPart rightArm13;
    private LegacyModelPart rightArm14;
    private LegacyModelPart rightArm15;
    private LegacyModelPart leftArm7;
    private LegacyModelPart leftLeg8;
    private LegacyModelPart rightLeg8;

    /**
     * Runs once per model instance. Every value set here stays fixed, except the angles that the
     * posing methods rewrite on each call.
     */
    public ModelHoron() {
        // Every part below also calls setTextureSize(128, 64). Keep those calls in step with these
        // two values if the sheet changes size.
        this.textureWidth = 128;
        this.textureHeight = 64;
        // Each part follows the same steps: texture offset, then addBox (three float offsets from
        // the pivot, then three integer sizes), pivot, texture size, mirror flag and resting
        // angle. Here the 14×8×8 box starts at offset (-8, 0, -3) from pivot (1, -8, -1), so it
        // spans x -7 to 7 and y -8 to 0 in model space.
        this.body = new LegacyModelPart(this, 67, 48);
        this.body.addBox(-8F, 0F, -3F, 14, 8, 8);
        this.body.setRotationPoint(1F, -8F, -1F);
        this.body.setTextureSize(128, 64);
        this.body.mirror = true;
        this.setRotation(this.body, 0F, 0F, 0F);
        // rightArm and leftArm have depth 0, so they are flat panels sharing texture offset (46,
        // 36). They sit symmetrically about x = 0. Pivot -10 plus offset -4 puts rightArm at x -14
        // to -7, and pivot 9 plus offset -2 puts leftArm at x 7 to 14.
        this.rightArm = new LegacyModelPart(this, 46, 36);
        this.rightArm.addBox(-4F, -11F, 4F, 7, 4, 0);
        this.rightArm.setRotationPoint(-10F, -2F, 0F);
        this.rightArm.setTextureSize(128, 64);
        this.rightArm.mirror = true;
        this.setRotation(this.rightArm, 0F, 0F, 0F);
        this.leftArm = new LegacyModelPart(this, 46, 36);
        this.leftArm.addBox(-2F, -11F, 4F, 7, 4, 0);
        this.leftArm.setRotationPoint(9F, -2F, 0F);
        this.leftArm.setTextureSize(128, 64);
        this.leftArm.mirror = true;
        this.setRotation(this.leftArm, 0F, 0F, 0F);
        // Each flat 3×15 leg strip shares its pivot with the solid leg block of the same side
        // (rightLeg8 at (-4, 9, 0.5), leftLeg8 at (5, 9, 0.5)). Both get the same X angle, so each
        // pair turns about one point and stays together. The strips lie just outside the blocks:
        // rightLeg covers x -11 to -8 and rightLeg8 covers -8 to -3.
        this.rightLeg = new LegacyModelPart(this, 67, 31);
        this.rightLeg.addBox(-7F, 0F, -1F, 3, 15, 0);
        this.rightLeg.setRotationPoint(-4F, 9F, 0.5F);
        this.rightLeg.setTextureSize(128, 64);
        this.rightLeg.mirror = true;
        this.setRotation(this.rightLeg, 0F, 0F, 0F);
        this.leftLeg = new LegacyModelPart(this, 74, 31);
        this.leftLeg.addBox(3F, 0F, -1F, 3, 15, 0);
        this.leftLeg.setRotationPoint(5F, 9F, 0.5F);
        this.leftLeg.setTextureSize(128, 64);
        this.leftLeg.mirror = true;
        this.setRotation(this.leftLeg, 0F, 0F, 0F);
        // The three body blocks stack downward: body spans y -8 to 0, body3 spans -1 to 7 and
        // body2 spans 7 to 15. No posing method touches them, so they always keep the zero angles
        // set here.
        this.body2 = new LegacyModelPart(this, 81, 32);
        this.body2.addBox(-3F, 0F, -3F, 6, 8, 6);
        this.body2.setRotationPoint(0F, 7F, 0F);
        this.body2.setTextureSize(128, 64);
        this.body2.mirror = true;
        this.setRotation(this.body2, 0F, 0F, 0F);
        this.body3 = new LegacyModelPart(this, 0, 23);
        this.body3.addBox(-5F, 0F, -3F, 10, 8, 6);
        this.body3.setRotationPoint(0F, -1F, 0F);
        this.body3.setTextureSize(128, 64);
        this.body3.mirror = true;
        this.setRotation(this.body3, 0F, 0F, 0F);
        // leftArm2 starts 16 units below the left-arm pivot (9, -2, 0). A swing about that pivot
        // therefore moves it farther than the pieces set closer to the pivot.
        this.leftArm2 = new LegacyModelPart(this, 26, 38);
        this.leftArm2.addBox(4F, 16F, -0.5F, 1, 9, 2);
        this.leftArm2.setRotationPoint(9F, -2F, 0F);
        this.leftArm2.setTextureSize(128, 64);
        this.leftArm2.mirror = true;
        this.setRotation(this.leftArm2, 0F, 0F, 0F);
        // rightArm2, rightArm4 to rightArm9 and rightArm12 to rightArm14 use pivot (-11, 1, 0).
        // rightArm, rightArm3, rightArm10, rightArm11 and rightArm15 use (-10, -2, 0). Both sets
        // receive the same angle, so moving either pivot changes how the two sets line up during a
        // swing.
        this.rightArm2 = new LegacyModelPart(this, 27, 58);
        this.rightArm2.addBox(-5F, 10F, -1F, 2, 2, 3);
        this.rightArm2.setRotationPoint(-11F, 1F, 0F);
        this.rightArm2.setTextureSize(128, 64);
        this.rightArm2.mirror = true;
        this.setRotation(this.rightArm2, 0F, 0F, 0F);
        this.rightArm3 = new LegacyModelPart(this, 25, 50);
        this.rightArm3.addBox(-3F, 11F, 1F, 2, 3, 2);
        this.rightArm3.setRotationPoint(-10F, -2F, 0F);
        this.rightArm3.setTextureSize(128, 64);
        this.rightArm3.mirror = true;
        this.setRotation(this.rightArm3, 0F, 0F, 0F);
        // rightArm4, rightArm8, rightArm9, rightArm12, rightArm13 and rightArm14 all take texture
        // offset (55, 0), so they draw from the same patch of the sheet.
        this.rightArm4 = new LegacyModelPart(this, 55, 0);
        this.rightArm4.addBox(-5F, -17F, -2F, 2, 2, 2);
        this.rightArm4.setRotationPoint(-11F, 1F, 0F);
        this.rightArm4.setTextureSize(128, 64);
        this.rightArm4.mirror = true;
        this.setRotation(this.rightArm4, 0F, 0F, 0F);
        this.rightArm5 = new LegacyModelPart(this, 23, 56);
        this.rightArm5.addBox(-5F, 8F, -3F, 2, 1, 7);
        this.rightArm5.setRotationPoint(-11F, 1F, 0F);
        this.rightArm5.setTextureSize(128, 64);
        this.rightArm5.mirror = true;
        this.setRotation(this.rightArm5, 0F, 0F, 0F);
        this.rightArm6 = new LegacyModelPart(this, 29, 58);
        this.rightArm6.addBox(-5F, 9F, -2F, 2, 1, 5);
        this.rightArm6.setRotationPoint(-11F, 1F, 0F);
        this.rightArm6.setTextureSize(128, 64);
        this.rightArm6.mirror = true;
        this.setRotation(this.rightArm6, 0F, 0F, 0F);
        // rightArm7 is the largest right-side piece at 2×17×9. Offset -9 from pivot y 1 makes it
        // span y -8 to 9.
        this.rightArm7 = new LegacyModelPart(this, 0, 38);
        this.rightArm7.addBox(-5F, -9F, -4F, 2, 17, 9);
        this.rightArm7.setRotationPoint(-11F, 1F, 0F);
        this.rightArm7.setTextureSize(128, 64);
        this.rightArm7.mirror = true;
        this.setRotation(this.rightArm7, 0F, 0F, 0F);
        this.rightArm8 = new LegacyModelPart(this, 55, 0);
        this.rightArm8.addBox(-5F, -11F, 5F, 2, 2, 2);
        this.rightArm8.setRotationPoint(-11F, 1F, 0F);
        this.rightArm8.setTextureSize(128, 64);
        this.rightArm8.mirror = true;
        this.setRotation(this.rightArm8, 0F, 0F, 0F);
        this.rightArm9 = new LegacyModelPart(this, 55, 0);
        this.rightArm9.addBox(-5F, -14F, 1.5F, 2, 2, 2);
        this.rightArm9.setRotationPoint(-11F, 1F, 0F);
        this.rightArm9.setTextureSize(128, 64);
        this.rightArm9.mirror = true;
        this.setRotation(this.rightArm9, 0F, 0F, 0F);
        // leftArm3, leftArm6, rightArm3 and rightArm11 are matching 2×3×2 blocks from offset (25,
        // 50), placed 11 below their pivots. Each side has one block at z 1 and one at z -2.
        this.leftArm3 = new LegacyModelPart(this, 25, 50);
        this.leftArm3.addBox(2F, 11F, 1F, 2, 3, 2);
        this.leftArm3.setRotationPoint(9F, -2F, 0F);
        this.leftArm3.setTextureSize(128, 64);
        this.leftArm3.mirror = true;
        this.setRotation(this.leftArm3, 0F, 0F, 0F);
        this.leftArm4 = new LegacyModelPart(this, 34, 29);
        this.leftArm4.addBox(4F, -2F, -1F, 1, 18, 3);
        this.leftArm4.setRotationPoint(9F, -2F, 0F);
        this.leftArm4.setTextureSize(128, 64);
        this.leftArm4.mirror = true;
        this.setRotation(this.leftArm4, 0F, 0F, 0F);
        // leftArm5 and rightArm10 are mirror images. Pivot 9 with offset -1 gives x 8 to 13, and
        // pivot -10 with offset -3 gives x -13 to -8.
        this.leftArm5 = new LegacyModelPart(this, 108, 36);
        this.leftArm5.addBox(-1F, -2F, -2F, 5, 13, 5);
        this.leftArm5.setRotationPoint(9F, -2F, 0F);
        this.leftArm5.setTextureSize(128, 64);
        this.leftArm5.mirror = true;
        this.setRotation(this.leftArm5, 0F, 0F, 0F);
        this.rightArm10 = new LegacyModelPart(this, 108, 36);
        this.rightArm10.addBox(-3F, -2F, -2F, 5, 13, 5);
        this.rightArm10.setRotationPoint(-10F, -2F, 0F);
        this.rightArm10.setTextureSize(128, 64);
        this.rightArm10.mirror = true;
        this.setRotation(this.rightArm10, 0F, 0F, 0F);
        this.leftArm6 = new LegacyModelPart(this, 25, 50);
        this.leftArm6.addBox(2F, 11F, -2F, 2, 3, 2);
        this.leftArm6.setRotationPoint(9F, -2F, 0F);
        this.leftArm6.setTextureSize(128, 64);
        this.leftArm6.mirror = true;
        this.setRotation(this.leftArm6, 0F, 0F, 0F);
        this.rightArm11 = new LegacyModelPart(this, 25, 50);
        this.rightArm11.addBox(-3F, 11F, -2F, 2, 3, 2);
        this.rightArm11.setRotationPoint(-10F, -2F, 0F);
        this.rightArm11.setTextureSize(128, 64);
        this.rightArm11.mirror = true;
        this.setRotation(this.rightArm11, 0F, 0F, 0F);
        // head and head3 to head7 share pivot (0, -1, -4) and a fixed X tilt of -0.6108652 rad,
        // which is -35 degrees (35 × π / 180 ≈ 0.6109). The posing methods write only rotateAngleY
        // on head parts, so this tilt persists for the life of the model.
        this.head = new LegacyModelPart(this, 21, 17);
        this.head.addBox(4F, -12F, -5F, 3, 3, 1);
        this.head.setRotationPoint(0F, -1F, -4F);
        this.head.setTextureSize(128, 64);
        this.head.mirror = true;
        this.setRotation(this.head, (-0.6108652F), 0F, 0F);
        // head2 is the 8×8×8 main block on pivot (0, -4, -4) and is not tilted. Its pivot differs
        // from the other head pieces' pivot only in y, so both lie on the vertical line x = 0, z =
        // -4, and a shared yaw turns all head parts about that line.
        this.head2 = new LegacyModelPart(this, 0, 0);
        this.head2.addBox(-4F, -8F, -4F, 8, 8, 8);
        this.head2.setRotationPoint(0F, -4F, -4F);
        this.head2.setTextureSize(128, 64);
        this.head2.mirror = true;
        this.setRotation(this.head2, 0F, 0F, 0F);
        // The small head pieces come in left/right pairs with mirrored x offsets: head spans x 4
        // to 7 and head3 spans -7 to -4. The same holds for head4/head5 and head6/head7. Change
        // both members of a pair together to keep the head symmetric.
        this.head3 = new LegacyModelPart(this, 21, 17);
        this.head3.addBox(-7F, -12F, -5F, 3, 3, 1);
        this.head3.setRotationPoint(0F, -1F, -4F);
        this.head3.setTextureSize(128, 64);
        this.head3.mirror = true;
        this.setRotation(this.head3, (-0.6108652F), 0F, 0F);
        this.head4 = new LegacyModelPart(this, 34, 17);
        this.head4.addBox(4F, -9F, -7F, 3, 6, 3);
        this.head4.setRotationPoint(0F, -1F, -4F);
        this.head4.setTextureSize(128, 64);
        this.head4.mirror = true;
        this.setRotation(this.head4, (-0.6108652F), 0F, 0F);
        this.head5 = new LegacyModelPart(this, 34, 17);
        this.head5.addBox(-7F, -9F, -7F, 3, 6, 3);
        this.head5.setRotationPoint(0F, -1F, -4F);
        this.head5.setTextureSize(128, 64);
        this.head5.mirror = true;
        this.setRotation(this.head5, (-0.6108652F), 0F, 0F);
        this.head6 = new LegacyModelPart(this, 48, 22);
        this.head6.addBox(4F, -15F, -7F, 3, 6, 1);
        this.head6.setRotationPoint(0F, -1F, -4F);
        this.head6.setTextureSize(128, 64);
        this.head6.mirror = true;
        this.setRotation(this.head6, (-0.6108652F), 0F, 0F);
        this.head7 = new LegacyModelPart(this, 48, 22);
        this.head7.addBox(-7F, -15F, -7F, 3, 6, 1);
        this.head7.setRotationPoint(0F, -1F, -4F);
        this.head7.setTextureSize(128, 64);
        this.head7.mirror = true;
        this.setRotation(this.head7, (-0.6108652F), 0F, 0F);
        this.rightArm12 = new LegacyModelPart(this, 55, 0);
        this.rightArm12.addBox(-5F, -17F, -4F, 2, 8, 2);
        this.rightArm12.setRotationPoint(-11F, 1F, 0F);
        this.rightArm12.setTextureSize(128, 64);
        this.rightArm12.mirror = true;
        this.setRotation(this.rightArm12, 0F, 0F, 0F);
        this.rightArm13 = new LegacyModelPart(this, 55, 0);
        this.rightArm13.addBox(-5F, -14F, -0.5F, 2, 5, 2);
        this.rightArm13.setRotationPoint(-11F, 1F, 0F);
        this.rightArm13.setTextureSize(128, 64);
        this.rightArm13.mirror = true;
        this.setRotation(this.rightArm13, 0F, 0F, 0F);
        this.rightArm14 = new LegacyModelPart(this, 55, 0);
        this.rightArm14.addBox(-5F, -11F, 3F, 2, 2, 2);
        this.rightArm14.setRotationPoint(-11F, 1F, 0F);
        this.rightArm14.setTextureSize(128, 64);
        this.rightArm14.mirror = true;
        this.setRotation(this.rightArm14, 0F, 0F, 0F);
        // rightArm15 and leftArm7 are 7×5×7 blocks from offset (32, 4). They cover the same x
        // ranges as the flat panels rightArm and leftArm, -14 to -7 and 7 to 14.
        this.rightArm15 = new LegacyModelPart(this, 32, 4);
        this.rightArm15.addBox(-4F, -7F, -3F, 7, 5, 7);
        this.rightArm15.setRotationPoint(-10F, -2F, 0F);
        this.rightArm15.setTextureSize(128, 64);
        this.rightArm15.mirror = true;
        this.setRotation(this.rightArm15, 0F, 0F, 0F);
        this.leftArm7 = new LegacyModelPart(this, 32, 4);
        this.leftArm7.addBox(-2F, -7F, -3F, 7, 5, 7);
        this.leftArm7.setRotationPoint(9F, -2F, 0F);
        this.leftArm7.setTextureSize(128, 64);
        this.leftArm7.mirror = true;
        this.setRotation(this.leftArm7, 0F, 0F, 0F);
        // The solid leg blocks are 5×15×5 from offset (43, 44). leftLeg8 spans x 3 to 8 and
        // rightLeg8 spans -8 to -3, with the flat strips just outside them.
        this.leftLeg8 = new LegacyModelPart(this, 43, 44);
        this.leftLeg8.addBox(-2F, 0F, -3F, 5, 15, 5);
        this.leftLeg8.setRotationPoint(5F, 9F, 0.5F);
        this.leftLeg8.setTextureSize(128, 64);
        this.leftLeg8.mirror = true;
        this.setRotation(this.leftLeg8, 0F, 0F, 0F);
        this.rightLeg8 = new LegacyModelPart(this, 43, 44);
        this.rightLeg8.addBox(-4F, 0F, -3F, 5, 15, 5);
        this.rightLeg8.setRotationPoint(-4F, 9F, 0.5F);
        this.rightLeg8.setTextureSize(128, 64);
        this.rightLeg8.mirror = true;
        this.setRotation(this.rightLeg8, 0F, 0F, 0F);
    }

    /**
     * Poses every part from the entity-path angles, then draws all 36 at the same scale. Posing
     * must come first because it writes into the same part fields the draw calls read; drawing
     * before it would show the previous call's angles. A part built in the constructor but missing
     * from this list is never drawn.
     */
    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        this.body.render(scale);
        this.rightArm.render(scale);
        this.leftArm.render(scale);
        this.rightLeg.render(scale);
        this.leftLeg.render(scale);
        this.body2.render(scale);
        this.body3.render(scale);
        this.leftArm2.render(scale);
        this.rightArm2.render(scale);
        this.rightArm3.render(scale);
        this.rightArm4.render(scale);
        this.rightArm5.render(scale);
        this.rightArm6.render(scale);
        this.rightArm7.render(scale);
        this.rightArm8.render(scale);
        this.rightArm9.render(scale);
        this.leftArm3.render(scale);
        this.leftArm4.render(scale);
        this.leftArm5.render(scale);
        this.rightArm10.render(scale);
        this.leftArm6.render(scale);
        this.rightArm11.render(scale);
        this.head.render(scale);
        this.head2.render(scale);
        this.head3.render(scale);
        this.head4.render(scale);
        this.head5.render(scale);
        this.head6.render(scale);
        this.head7.render(scale);
        this.rightArm12.render(scale);
        this.rightArm13.render(scale);
        this.rightArm14.render(scale);
        this.rightArm15.render(scale);
        this.leftArm7.render(scale);
        this.leftLeg8.render(scale);
        this.rightLeg8.render(scale);
    }

    /**
     * Uses the same draw list as render but poses through aoa$setRotationAnglesSnapshot, so it can
     * run from a LegacyModelActorSnapshot instead of a live Entity. For equal numeric arguments
     * the two paths produce the same frame.
     */
    @Override
    public void aoa$renderSnapshot(LegacyModelActorSnapshot snapshot, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        this.aoa$setRotationAnglesSnapshot(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, snapshot);
        this.body.render(scale);
        this.rightArm.render(scale);
        this.leftArm.render(scale);
        this.rightLeg.render(scale);
        this.leftLeg.render(scale);
        this.body2.render(scale);
        this.body3.render(scale);
        this.leftArm2.render(scale);
        this.rightArm2.render(scale);
        this.rightArm3.render(scale);
        this.rightArm4.render(scale);
        this.rightArm5.render(scale);
        this.rightArm6.render(scale);
        this.rightArm7.render(scale);
        this.rightArm8.render(scale);
        this.rightArm9.render(scale);
        this.leftArm3.render(scale);
        this.leftArm4.render(scale);
        this.leftArm5.render(scale);
        this.rightArm10.render(scale);
        this.leftArm6.render(scale);
        this.rightArm11.render(scale);
        this.head.render(scale);
        this.head2.render(scale);
        this.head3.render(scale);
        this.head4.render(scale);
        this.head5.render(scale);
        this.head6.render(scale);
        this.head7.render(scale);
        this.rightArm12.render(scale);
        this.rightArm13.render(scale);
        this.rightArm14.render(scale);
        this.rightArm15.render(scale);
        this.leftArm7.render(scale);
        this.leftLeg8.render(scale);
        this.rightLeg8.render(scale);
    }

    /**
     * Overwrites all three angles, so a call discards any earlier rotation on that part. The
     * constructor uses it to give each part its resting pose.
     */
    private void setRotation(LegacyModelPart model, float x, float y, float z) {
        model.rotateAngleX = x;
        model.rotateAngleY = y;
        model.rotateAngleZ = z;
    }

    /**
     * Assigns angles rather than adding to them, so the pose depends only on this call's arguments
     * and not on earlier frames.
     */
    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity ent) {
        // netHeadYaw arrives in degrees, and 57.29578 is 180 / π, so dividing converts it to
        // radians: a yaw of 90 becomes about 1.5708 rad. Only Y is written, leaving the
        // constructor's X tilt on the small head pieces.
        this.head.rotateAngleY = netHeadYaw / 57.29578F;
        this.head2.rotateAngleY = netHeadYaw / 57.29578F;
        this.head3.rotateAngleY = netHeadYaw / 57.29578F;
        this.head4.rotateAngleY = netHeadYaw / 57.29578F;
        this.head5.rotateAngleY = netHeadYaw / 57.29578F;
        this.head6.rotateAngleY = netHeadYaw / 57.29578F;
        this.head7.rotateAngleY = netHeadYaw / 57.29578F;
        // cos(x + π) equals -cos(x), and the factors 2.0 and 0.5 cancel, so every right-arm piece
        // gets -cos(0.6662 × limbSwing) × limbSwingAmount. At limbSwing 0 and amount 1 that is -1
        // rad; with amount 0 it is 0 whatever limbSwing is. Z is reset to 0 on every call.
        this.rightArm.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm.rotateAngleZ = 0.0F;
        this.rightArm2.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm2.rotateAngleZ = 0.0F;
        this.rightArm3.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm3.rotateAngleZ = 0.0F;
        this.rightArm4.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm4.rotateAngleZ = 0.0F;
        this.rightArm5.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm5.rotateAngleZ = 0.0F;
        this.rightArm6.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm6.rotateAngleZ = 0.0F;
        this.rightArm7.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm7.rotateAngleZ = 0.0F;
        this.rightArm8.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm8.rotateAngleZ = 0.0F;
        this.rightArm9.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm9.rotateAngleZ = 0.0F;
        this.rightArm10.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm10.rotateAngleZ = 0.0F;
        this.rightArm11.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm11.rotateAngleZ = 0.0F;
        this.rightArm12.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm12.rotateAngleZ = 0.0F;
        this.rightArm13.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm13.rotateAngleZ = 0.0F;
        this.rightArm14.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm14.rotateAngleZ = 0.0F;
        this.rightArm15.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm15.rotateAngleZ = 0.0F;
        // The left-arm pieces drop the π term, so they always hold the exact negative of the
        // right-arm angle. In the example above that is +1 rad, making the two arms swing in
        // opposite directions.
        this.leftArm.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm.rotateAngleZ = 0.0F;
        this.leftArm2.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm2.rotateAngleZ = 0.0F;
        this.leftArm3.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm3.rotateAngleZ = 0.0F;
        this.leftArm4.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm4.rotateAngleZ = 0.0F;
        this.leftArm5.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm5.rotateAngleZ = 0.0F;
        this.leftArm6.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm6.rotateAngleZ = 0.0F;
        this.leftArm7.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm7.rotateAngleZ = 0.0F;
        // Legs use amplitude 1.4 instead of 1. The right leg takes the left arm's phase and the
        // left leg takes the right arm's, so each leg moves with the opposite arm. At limbSwing 0
        // and amount 1, the right legs sit at 1.4 rad and the left legs at -1.4 rad. One full
        // stride cycle takes limbSwing about 2π / 0.6662 ≈ 9.43.
        this.rightLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.rightLeg.rotateAngleY = 0.0F;
        this.rightLeg8.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.rightLeg8.rotateAngleY = 0.0F;
        // Only X is written for the left leg pair. Their Y and Z stay at the constructor's zero,
        // since no code in this class changes them.
        this.leftLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
        this.leftLeg8.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
    }

    /**
     * Uses the same formulas in the same order as setRotationAngles and reads only the numeric
     * arguments. Any change to the angles in one method must be repeated in the other, or the
     * entity and snapshot paths will draw different poses.
     */
    @Override
    public void aoa$setRotationAnglesSnapshot(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale,
            LegacyModelActorSnapshot snapshot) {
        // Same degree-to-radian yaw as the entity path: dividing by 57.29578 turns 45 into about
        // 0.785 rad.
        this.head.rotateAngleY = netHeadYaw / 57.29578F;
        this.head2.rotateAngleY = netHeadYaw / 57.29578F;
        this.head3.rotateAngleY = netHeadYaw / 57.29578F;
        this.head4.rotateAngleY = netHeadYaw / 57.29578F;
        this.head5.rotateAngleY = netHeadYaw / 57.29578F;
        this.head6.rotateAngleY = netHeadYaw / 57.29578F;
        this.head7.rotateAngleY = netHeadYaw / 57.29578F;
        // Each right-arm piece again gets -cos(0.6662 × limbSwing) × limbSwingAmount. At limbSwing
        // π / 0.6662 (about 4.72) and amount 1, the cosine reaches -1, so the right arm sits at +1
        // rad and the left arm at -1 rad.
        this.rightArm.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm.rotateAngleZ = 0.0F;
        this.rightArm2.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm2.rotateAngleZ = 0.0F;
        this.rightArm3.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm3.rotateAngleZ = 0.0F;
        this.rightArm4.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm4.rotateAngleZ = 0.0F;
        this.rightArm5.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm5.rotateAngleZ = 0.0F;
        this.rightArm6.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm6.rotateAngleZ = 0.0F;
        this.rightArm7.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm7.rotateAngleZ = 0.0F;
        this.rightArm8.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm8.rotateAngleZ = 0.0F;
        this.rightArm9.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm9.rotateAngleZ = 0.0F;
        this.rightArm10.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm10.rotateAngleZ = 0.0F;
        this.rightArm11.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm11.rotateAngleZ = 0.0F;
        this.rightArm12.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm12.rotateAngleZ = 0.0F;
        this.rightArm13.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm13.rotateAngleZ = 0.0F;
        this.rightArm14.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm14.rotateAngleZ = 0.0F;
        this.rightArm15.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm15.rotateAngleZ = 0.0F;
        // The left-arm pieces keep the opposite phase to the right arm, matching the entity path
        // term for term.
        this.leftArm.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm.rotateAngleZ = 0.0F;
        this.leftArm2.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm2.rotateAngleZ = 0.0F;
        this.leftArm3.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm3.rotateAngleZ = 0.0F;
        this.leftArm4.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm4.rotateAngleZ = 0.0F;
        this.leftArm5.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm5.rotateAngleZ = 0.0F;
        this.leftArm6.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm6.rotateAngleZ = 0.0F;
        this.leftArm7.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm7.rotateAngleZ = 0.0F;
        // The leg pairs mirror the entity path: amplitude 1.4, right legs in phase with the left
        // arm, left legs in phase with the right arm.
        this.rightLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.rightLeg.rotateAngleY = 0.0F;
        this.rightLeg8.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.rightLeg8.rotateAngleY = 0.0F;
        this.leftLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
        this.leftLeg8.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
    }
}
