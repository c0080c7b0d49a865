/*
 * Builds and animates an eleven-part model made of three body boxes and eight thin legs, four on
 * each side. The constructor sets each part's box, pivot, texture offset and starting angles once.
 * On every frame, render or aoa$renderSnapshot first re-poses the legs from the inputs f and f1,
 * then draws every part at the scale f5. The two paths share the same pose math; neither reads the
 * Entity or the snapshot it is given. Every leg angle is overwritten on each call, so no pose
 * carries over from one frame to the next.
 */
package hu.belnevik.aoa.hunter.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyModelPart;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

public class ModelRockCrawler extends LegacyModel implements NativeSnapshotModel {
    /**
     * The parts are created once in the constructor and never replaced. After that, only the legs'
     * rotation angles change.
     */
    private LegacyModelPart RearEnd;
    private LegacyModelPart Leg6;
    private LegacyModelPart Leg4;
    private LegacyModelPart Leg2;
    private LegacyModelPart Leg5;
    private LegacyModelPart Leg3;
    private LegacyModelPart Leg1;
    private LegacyModelPart Leg8;
    private LegacyModelPart Leg7;
    private LegacyModelPart RearEnd2;
    private LegacyModelPart RearEnd3;

    public ModelRockCrawler() {
        textureWidth = 128;
        textureHeight = 32;
        RearEnd = new LegacyModelPart(this, 0, 10);
        RearEnd.addBox(-9F, -15F, -7F, 8, 8, 8);
        RearEnd.setRotationPoint(4F, 8F, 4F);
        RearEnd.setTextureSize(128, 32);
        RearEnd.mirror = true;
        setRotation(RearEnd, 0F, 0F, 0F);
        // Even-numbered legs pivot at x = 6 and their box runs from -1 to 15, so they reach out
        // along +x. Odd-numbered legs pivot at x = -6 with a box from -15 to 1, so they reach
        // along -x. The two sides use texture rows 0 and 5.
        Leg6 = new LegacyModelPart(this, 18, 0);
        Leg6.addBox(-1F, -1F, -1F, 16, 2, 2);
        Leg6.setRotationPoint(6F, 16F, 2F);
        Leg6.setTextureSize(128, 32);
        Leg6.mirror = true;
        // These constructor angles are only a starting pose. Both render paths overwrite every
        // leg's Y and Z angle before drawing, so changing them here has no visible effect once a
        // frame is posed.
        setRotation(Leg6, 0F, 0.2792527F, 0.1919862F);
        Leg4 = new LegacyModelPart(this, 18, 0);
        Leg4.addBox(-1F, -1F, -1F, 16, 2, 2);
        Leg4.setRotationPoint(6F, 16F, 4F);
        Leg4.setTextureSize(128, 32);
        Leg4.mirror = true;
        setRotation(Leg4, 0F, -0.2792527F, 0.1919862F);
        Leg2 = new LegacyModelPart(this, 18, 0);
        Leg2.addBox(-1F, -1F, -1F, 16, 2, 2);
        Leg2.setRotationPoint(6F, 16F, 6F);
        Leg2.setTextureSize(128, 32);
        Leg2.mirror = true;
        setRotation(Leg2, 0F, -0.5759587F, 0.1919862F);
        Leg5 = new LegacyModelPart(this, 18, 5);
        Leg5.addBox(-15F, -1F, -1F, 16, 2, 2);
        Leg5.setRotationPoint(-6F, 16F, 2F);
        Leg5.setTextureSize(128, 32);
        Leg5.mirror = true;
        setRotation(Leg5, 0F, -0.2792527F, -0.1919862F);
        Leg3 = new LegacyModelPart(this, 18, 5);
        Leg3.addBox(-15F, -1F, -1F, 16, 2, 2);
        Leg3.setRotationPoint(-6F, 16F, 4F);
        Leg3.setTextureSize(128, 32);
        Leg3.mirror = true;
        setRotation(Leg3, 0F, 0.2792527F, -0.1919862F);
        Leg1 = new LegacyModelPart(this, 18, 5);
        Leg1.addBox(-15F, -1F, -1F, 16, 2, 2);
        Leg1.setRotationPoint(-6F, 16F, 6F);
        Leg1.setTextureSize(128, 32);
        Leg1.mirror = true;
        setRotation(Leg1, 0F, 0.5759587F, -0.1919862F);
        Leg8 = new LegacyModelPart(this, 18, 0);
        Leg8.addBox(-1F, -1F, -1F, 16, 2, 2);
        // The legs pair up across the body by pivot z: 7/8 at -1, 5/6 at 2, 3/4 at 4 and 1/2 at 6.
        // The swing phases below are assigned per pair.
        Leg8.setRotationPoint(6F, 16F, -1F);
        Leg8.setTextureSize(128, 32);
        Leg8.mirror = true;
        setRotation(Leg8, 0F, 0.5759587F, 0.1919862F);
        Leg7 = new LegacyModelPart(this, 18, 5);
        Leg7.addBox(-15F, -1F, -1F, 16, 2, 2);
        Leg7.setRotationPoint(-6F, 16F, -1F);
        Leg7.setTextureSize(128, 32);
        Leg7.mirror = true;
        setRotation(Leg7, 0F, -0.5759587F, -0.1919862F);
        RearEnd2 = new LegacyModelPart(this, 70, 6);
        RearEnd2.addBox(-8F, -6F, -6F, 14, 12, 14);
        RearEnd2.setRotationPoint(0F, 12F, 1F);
        RearEnd2.setTextureSize(128, 32);
        RearEnd2.mirror = true;
        setRotation(RearEnd2, 0F, 0F, 0F);
        // RearEnd3 shares RearEnd's pivot (4, 8, 4), so the two stay aligned if that pivot is ever
        // rotated.
        RearEnd3 = new LegacyModelPart(this, 35, 10);
        RearEnd3.addBox(-7F, -7F, -5F, 4, 5, 4);
        RearEnd3.setRotationPoint(4F, 8F, 4F);
        RearEnd3.setTextureSize(128, 32);
        RearEnd3.mirror = true;
        setRotation(RearEnd3, 0F, 0F, 0F);
    }

    @Override
    public void render(Entity entity, float f, float f1, float f2, float f3, float f4, float f5) {
        // Posing must come before drawing. Otherwise the legs would draw with whatever angles the
        // previous call or the constructor left.
        setRotationAngles(f, f1, f2, f3, f4, f5, entity);
        RearEnd.render(f5);
        Leg6.render(f5);
        Leg4.render(f5);
        Leg2.render(f5);
        Leg5.render(f5);
        Leg3.render(f5);
        Leg1.render(f5);
        Leg8.render(f5);
        Leg7.render(f5);
        RearEnd2.render(f5);
        RearEnd3.render(f5);
    }

    @Override
    public void aoa$renderSnapshot(LegacyModelActorSnapshot snapshot, float f, float f1, float f2, float f3, float f4, float f5) {
        // Follows the same order as render, posing first and then drawing, with the same parts in
        // the same order.
        aoa$setRotationAnglesSnapshot(f, f1, f2, f3, f4, f5, snapshot);
        RearEnd.render(f5);
        Leg6.render(f5);
        Leg4.render(f5);
        Leg2.render(f5);
        Leg5.render(f5);
        Leg3.render(f5);
        Leg1.render(f5);
        Leg8.render(f5);
        Leg7.render(f5);
        RearEnd2.render(f5);
        RearEnd3.render(f5);
    }

    /**
     * Writes all three angles at once. Only the constructor calls it.
     */
    private void setRotation(LegacyModelPart model, float x, float y, float z) {
        model.rotateAngleX = x;
        model.rotateAngleY = y;
        model.rotateAngleZ = z;
    }

    @Override
    public void setRotationAngles(float f, float f1, float f2, float f3, float f4, float f5, Entity entity) {
        // Sets the base roll. Odd (-x) legs tilt negative and even (+x) legs tilt positive,
        // mirroring each side. The outer pairs 1/2 and 7/8 share one magnitude and the middle
        // pairs share a smaller one.
        Leg1.rotateAngleZ = -0.7853982F;
        Leg2.rotateAngleZ = 0.7853982F;
        Leg3.rotateAngleZ = -0.58119464F;
        Leg4.rotateAngleZ = 0.58119464F;
        Leg5.rotateAngleZ = -0.58119464F;
        Leg6.rotateAngleZ = 0.58119464F;
        Leg7.rotateAngleZ = -0.7853982F;
        Leg8.rotateAngleZ = 0.7853982F;

        // Sets the base yaw. Outer legs fan by π/4 and middle legs by π/8. On each side the front
        // pair (7/8) and rear pair (1/2) have opposite signs, so the legs splay both forward and
        // back.
        Leg1.rotateAngleY = ((float) Math.PI / 4F);
        Leg2.rotateAngleY = -((float) Math.PI / 4F);
        Leg3.rotateAngleY = ((float) Math.PI / 8F);
        Leg4.rotateAngleY = -((float) Math.PI / 8F);
        Leg5.rotateAngleY = -((float) Math.PI / 8F);
        Leg6.rotateAngleY = ((float) Math.PI / 8F);
        Leg7.rotateAngleY = -((float) Math.PI / 4F);
        Leg8.rotateAngleY = ((float) Math.PI / 4F);

        // f sets the phase and f1 scales the amplitude, so with f1 = 0 every swing is zero and the
        // legs hold the base pose. The phase offsets 0, π, π/2 and 3π/2 stagger the four pairs.
        // For example, at f = 0 and f1 = 1: yawSwing12 = -0.4, yawSwing34 = +0.4, and yawSwing56
        // and yawSwing78 are about 0.
        float yawSwing12 = -(net.minecraft.util.Mth.cos(f * 0.6662F * 2.0F + 0.0F) * 0.4F) * f1;
        float yawSwing34 = -(net.minecraft.util.Mth.cos(f * 0.6662F * 2.0F + (float) Math.PI) * 0.4F) * f1;
        float yawSwing56 = -(net.minecraft.util.Mth.cos(f * 0.6662F * 2.0F + ((float) Math.PI / 2F)) * 0.4F) * f1;
        float yawSwing78 = -(net.minecraft.util.Mth.cos(f * 0.6662F * 2.0F + ((float) Math.PI * 3.0F / 2.0F)) * 0.4F) * f1;
        // The abs keeps the roll swing at or above zero. Because |sin| repeats every π, its period
        // in f (π / 0.6662) matches the doubled-frequency yaw (2π / 1.3324). A π offset only flips
        // the sign, so pairs 12 and 34 always get equal roll, as do 56 and 78. At f = 0 and f1 =
        // 1, rollSwing56 and rollSwing78 are 0.4 and the other two are about 0.
        float rollSwing12 = Math.abs(net.minecraft.util.Mth.sin(f * 0.6662F + 0.0F) * 0.4F) * f1;
        float rollSwing34 = Math.abs(net.minecraft.util.Mth.sin(f * 0.6662F + (float) Math.PI) * 0.4F) * f1;
        float rollSwing56 = Math.abs(net.minecraft.util.Mth.sin(f * 0.6662F + ((float) Math.PI / 2F)) * 0.4F) * f1;
        float rollSwing78 = Math.abs(net.minecraft.util.Mth.sin(f * 0.6662F + ((float) Math.PI * 3.0F / 2.0F)) * 0.4F) * f1;

        // The +x leg of each pair gets the negated swing, so the two legs of a pair move as mirror
        // images.
        Leg1.rotateAngleY += yawSwing12;
        Leg2.rotateAngleY += -yawSwing12;
        Leg3.rotateAngleY += yawSwing34;
        Leg4.rotateAngleY += -yawSwing34;
        Leg5.rotateAngleY += yawSwing56;
        Leg6.rotateAngleY += -yawSwing56;
        Leg7.rotateAngleY += yawSwing78;
        Leg8.rotateAngleY += -yawSwing78;
        // Odd legs start negative and add, while even legs start positive and subtract, so the
        // roll swing always pulls a leg's tilt toward zero, by up to 0.4·f1. For example, with
        // rollSwing12 = 0.4, Leg1's Z goes from -0.785 to about -0.385.
        Leg1.rotateAngleZ += rollSwing12;
        Leg2.rotateAngleZ += -rollSwing12;
        Leg3.rotateAngleZ += rollSwing34;
        Leg4.rotateAngleZ += -rollSwing34;
        Leg5.rotateAngleZ += rollSwing56;
        Leg6.rotateAngleZ += -rollSwing56;
        Leg7.rotateAngleZ += rollSwing78;
        Leg8.rotateAngleZ += -rollSwing78;
    }

    @Override
    public void aoa$setRotationAnglesSnapshot(float f, float f1, float f2, float f3, float f4, float f5, LegacyModelActorSnapshot snapshot) {
        // This pose math must stay identical to setRotationAngles. If one changes without the
        // other, entities and snapshots will animate differently.
        Leg1.rotateAngleZ = -0.7853982F;
        Leg2.rotateAngleZ = 0.7853982F;
        Leg3.rotateAngleZ = -0.58119464F;
        Leg4.rotateAngleZ = 0.58119464F;
        Leg5.rotateAngleZ = -0.58119464F;
        Leg6.rotateAngleZ = 0.58119464F;
        Leg7.rotateAngleZ = -0.7853982F;
        Leg8.rotateAngleZ = 0.7853982F;

        Leg1.rotateAngleY = ((float) Math.PI / 4F);
        Leg2.rotateAngleY = -((float) Math.PI / 4F);
        Leg3.rotateAngleY = ((float) Math.PI / 8F);
        Leg4.rotateAngleY = -((float) Math.PI / 8F);
        Leg5.rotateAngleY = -((float) Math.PI / 8F);
        Leg6.rotateAngleY = ((float) Math.PI / 8F);
        Leg7.rotateAngleY = -((float) Math.PI / 4F);
        Leg8.rotateAngleY = ((float) Math.PI / 4F);

        float yawSwing12 = -(net.minecraft.util.Mth.cos(f * 0.6662F * 2.0F + 0.0F) * 0.4F) * f1;
        float yawSwing34 = -(net.minecraft.util.Mth.cos(f * 0.6662F * 2.0F + (float) Math.PI) * 0.4F) * f1;
        float yawSwing56 = -(net.minecraft.util.Mth.cos(f * 0.6662F * 2.0F + ((float) Math.PI / 2F)) * 0.4F) * f1;
        float yawSwing78 = -(net.minecraft.util.Mth.cos(f * 0.6662F * 2.0F + ((float) Math.PI * 3.0F / 2.0F)) * 0.4F) * f1;
        float rollSwing12 = Math.abs(net.minecraft.util.Mth.sin(f * 0.6662F + 0.0F) * 0.4F) * f1;
        float rollSwing34 = Math.abs(net.minecraft.util.Mth.sin(f * 0.6662F + (float) Math.PI) * 0.4F) * f1;
        float rollSwing56 = Math.abs(net.minecraft.util.Mth.sin(f * 0.6662F + ((float) Math.PI / 2F)) * 0.4F) * f1;
        float rollSwing78 = Math.abs(net.minecraft.util.Mth.sin(f * 0.6662F + ((float) Math.PI * 3.0F / 2.0F)) * 0.4F) * f1;

        Leg1.rotateAngleY += yawSwing12;
        Leg2.rotateAngleY += -yawSwing12;
        Leg3.rotateAngleY += yawSwing34;
        Leg4.rotateAngleY += -yawSwing34;
        Leg5.rotateAngleY += yawSwing56;
        Leg6.rotateAngleY += -yawSwing56;
        Leg7.rotateAngleY += yawSwing78;
        Leg8.rotateAngleY += -yawSwing78;
        Leg1.rotateAngleZ += rollSwing12;
        Leg2.rotateAngleZ += -rollSwing12;
        Leg3.rotateAngleZ += rollSwing34;
        Leg4.rotateAngleZ += -rollSwing34;
        Leg5.rotateAngleZ += rollSwing56;
        Leg6.rotateAngleZ += -rollSwing56;
        Leg7.rotateAngleZ += rollSwing78;
        Leg8.rotateAngleZ += -rollSwing78;
    }
}
