/*
 * Builds and poses a model with one body, two legs and three identical head cubes in a row above
 * the body. The constructor fixes each part's texture region, box and pivot. Each frame, render or
 * aoa$renderSnapshot writes the head and leg angles into the shared part fields and then draws the
 * six parts. All three heads receive the same yaw and pitch, while the legs swing in opposite
 * phase.
 */
package hu.belnevik.aoa.hunter.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyModelPart;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

public class ModelOcculent extends LegacyModel implements NativeSnapshotModel {
    /**
     * head1, head2 and head3 share one box shape and pivot height and differ only in pivot x (7,
     * 0, -7). head1 and head3 share texture region (24, 0), while head2 uses (0, 0).
     */
    private LegacyModelPart head1;
    private LegacyModelPart body;
    private LegacyModelPart rightLeg;
    private LegacyModelPart leftLeg;
    private LegacyModelPart head2;
    private LegacyModelPart head3;

    public ModelOcculent() {
        this.textureWidth = 64;
        this.textureHeight = 32;
        this.head1 = new LegacyModelPart(this, 24, 0);
        // The box spans -6..0 above the pivot, so the head sits on top of the body (which starts
        // at y 0) and rotates about its base.
        this.head1.addBox(-3.0F, -6.0F, -5.0F, 6, 6, 6);
        this.head1.setRotationPoint(7.0F, 6.0F, -3.0F);
        this.head1.setTextureSize(64, 32);
        this.head1.mirror = true;
        this.setRotation(this.head1, 0.0F, 0.0F, 0.0F);
        this.body = new LegacyModelPart(this, 16, 16);
        // Body fills y 0..12, and the legs (pivot y 12, height 12) continue from 12 to 24.
        this.body.addBox(-5.0F, 0.0F, -2.0F, 10, 12, 4);
        this.body.setRotationPoint(0.0F, 0.0F, 0.0F);
        this.body.setTextureSize(64, 32);
        this.body.mirror = true;
        this.setRotation(this.body, 0.0F, 0.0F, 0.0F);
        this.rightLeg = new LegacyModelPart(this, 0, 16);
        this.rightLeg.addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4);
        this.rightLeg.setRotationPoint(-3.0F, 12.0F, 0.0F);
        this.rightLeg.setTextureSize(64, 32);
        this.rightLeg.mirror = true;
        this.setRotation(this.rightLeg, 0.0F, 0.0F, 0.0F);
        this.leftLeg = new LegacyModelPart(this, 0, 16);
        this.leftLeg.addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4);
        this.leftLeg.setRotationPoint(3.0F, 12.0F, 0.0F);
        this.leftLeg.setTextureSize(64, 32);
        this.leftLeg.mirror = true;
        this.setRotation(this.leftLeg, 0.0F, 0.0F, 0.0F);
        this.head2 = new LegacyModelPart(this, 0, 0);
        this.head2.addBox(-3.0F, -6.0F, -5.0F, 6, 6, 6);
        this.head2.setRotationPoint(0.0F, 6.0F, -3.0F);
        this.head2.setTextureSize(64, 32);
        this.head2.mirror = true;
        this.setRotation(this.head2, 0.0F, 0.0F, 0.0F);
        this.head3 = new LegacyModelPart(this, 24, 0);
        this.head3.addBox(-3.0F, -6.0F, -5.0F, 6, 6, 6);
        this.head3.setRotationPoint(-7.0F, 6.0F, -3.0F);
        this.head3.setTextureSize(64, 32);
        this.head3.mirror = true;
        this.setRotation(this.head3, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Angles are written before drawing so that all heads turn together and the legs swing in the
     * same frame. The entity argument is forwarded but never read.
     */
    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor) {
        this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scaleFactor, entity);
        this.head1.render(scaleFactor);
        this.body.render(scaleFactor);
        this.rightLeg.render(scaleFactor);
        this.leftLeg.render(scaleFactor);
        this.head2.render(scaleFactor);
        this.head3.render(scaleFactor);
    }

    /**
     * Draws the same six parts as render, in the same order. The snapshot only feeds the pose
     * method, which does not read it.
     */
    @Override
    public void aoa$renderSnapshot(LegacyModelActorSnapshot snapshot, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor) {
        this.aoa$setRotationAnglesSnapshot(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scaleFactor, snapshot);
        this.head1.render(scaleFactor);
        this.body.render(scaleFactor);
        this.rightLeg.render(scaleFactor);
        this.leftLeg.render(scaleFactor);
        this.head2.render(scaleFactor);
        this.head3.render(scaleFactor);
    }

    private void setRotation(LegacyModelPart model, float x, float y, float z) {
        model.rotateAngleX = x;
        model.rotateAngleY = y;
        model.rotateAngleZ = z;
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, Entity entity) {
        // Dividing by Mth.RAD_TO_DEG converts degrees to radians, so a yaw of 90 gives about 1.571
        // rad. Each head turns about its own pivot, not about a shared centre.
        this.head1.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
        // Pitch uses the smaller divisor 54.11268, so it turns slightly more than a direct
        // degree-to-radian conversion. For example, 30 becomes about 0.554 rad instead of 0.524.
        this.head1.rotateAngleX = headPitch / 54.11268F;
        this.head2.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
        this.head2.rotateAngleX = headPitch / 54.11268F;
        this.head3.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
        this.head3.rotateAngleX = headPitch / 54.11268F;
        // Same leg swing as the other hunter models: limbSwingAmount 0 keeps the legs straight,
        // and at cos = 1 the right leg reaches 1.4 * limbSwingAmount while the left leg reaches
        // the negative of that.
        this.rightLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.rightLeg.rotateAngleY = 0.0F;
        this.leftLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 1.4F * limbSwingAmount;
    }

    @Override
    public void aoa$setRotationAnglesSnapshot(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, LegacyModelActorSnapshot snapshot) {
        // Duplicates setRotationAngles line for line, so the two draw paths stay in the same pose
        // only while the formulas match.
        this.head1.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
        this.head1.rotateAngleX = headPitch / 54.11268F;
        this.head2.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
        this.head2.rotateAngleX = headPitch / 54.11268F;
        this.head3.rotateAngleY = netHeadYaw / Mth.RAD_TO_DEG;
        this.head3.rotateAngleX = headPitch / 54.11268F;
        this.rightLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.rightLeg.rotateAngleY = 0.0F;
        this.leftLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 1.4F * limbSwingAmount;
    }
}
