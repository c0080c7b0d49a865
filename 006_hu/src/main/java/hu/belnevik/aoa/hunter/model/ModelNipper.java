/*
 * Builds and poses a block model with a wide body, two short legs and two rows of small blocks
 * along its front. The constructor creates every part once, with its texture offset, box and
 * pivot. Each frame, either render or aoa$renderSnapshot first writes the leg angles and then
 * draws all 29 parts in a fixed order. Both draw paths share the same part fields, so the pose set
 * by the last call stays on the parts until the next call overwrites it. Only the leg angles ever
 * change after construction.
 */
package hu.belnevik.aoa.hunter.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyModelPart;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

public class ModelNipper extends LegacyModel implements NativeSnapshotModel {
    /**
     * Main block: its box spans x -7..7, y 10..18, z -2..6 once the pivot (-3, 14, 6) is added to
     * the box offset.
     */
    private LegacyModelPart head;
    /**
     * The two legs use the same texture region (0, 16) and the same 4x4x4 box. They differ only in
     * pivot x (-4 and 4), and they are the only parts that setRotationAngles moves.
     */
    private LegacyModelPart rightLeg;
    private LegacyModelPart leftLeg;
    /**
     * head2 and head4 are thin slabs below and above a front gap. head3 to head27 are 1-wide
     * blocks inside that gap, all sharing texture region (49, 2). None of these parts is ever
     * rotated after construction.
     */
    private LegacyModelPart head2;
    private LegacyModelPart head3;
    private LegacyModelPart head4;
    private LegacyModelPart head5;
    private LegacyModelPart head6;
    private LegacyModelPart head7;
    private LegacyModelPart head8;
    private LegacyModelPart head9;
    private LegacyModelPart head10;
    private LegacyModelPart head11;
    private LegacyModelPart head12;
    private LegacyModelPart head13;
    private LegacyModelPart head14;
    private LegacyModelPart head15;
    private LegacyModelPart head16;
    private LegacyModelPart head17;
    private LegacyModelPart head18;
    private LegacyModelPart head19;
    private LegacyModelPart head20;
    private LegacyModelPart head21;
    private LegacyModelPart head22;
    private LegacyModelPart head23;
    private LegacyModelPart head24;
    private LegacyModelPart head25;
    private LegacyModelPart head26;
    private LegacyModelPart head27;

    /**
     * The texture size set on each part must match textureWidth and textureHeight (128x32). If
     * they differ, the UVs taken from each part's (u, v) offset would be scaled wrongly.
     */
    public ModelNipper() {
        this.textureWidth = 128;
        this.textureHeight = 32;
        // Offset (0, 0) takes the texture region at the top-left corner of the sheet.
        this.head = new LegacyModelPart(this, 0, 0);
        this.head.addBox(-4.0F, -4.0F, -8.0F, 14, 8, 8);
        this.head.setRotationPoint(-3.0F, 14.0F, 6.0F);
        this.head.setTextureSize(128, 32);
        this.head.mirror = true;
        this.setRotation(this.head, 0.0F, 0.0F, 0.0F);
        // The box hangs 4 units below a pivot at y 20, so leg swing rotates it about its top face,
        // spanning y 20..24.
        this.rightLeg = new LegacyModelPart(this, 0, 16);
        this.rightLeg.addBox(-2.0F, 0.0F, -2.0F, 4, 4, 4);
        this.rightLeg.setRotationPoint(-4.0F, 20.0F, 0.0F);
        this.rightLeg.setTextureSize(128, 32);
        this.rightLeg.mirror = true;
        this.setRotation(this.rightLeg, 0.0F, 0.0F, 0.0F);
        this.leftLeg = new LegacyModelPart(this, 0, 16);
        this.leftLeg.addBox(-2.0F, 0.0F, -2.0F, 4, 4, 4);
        this.leftLeg.setRotationPoint(4.0F, 20.0F, 0.0F);
        this.leftLeg.setTextureSize(128, 32);
        this.leftLeg.mirror = true;
        this.setRotation(this.leftLeg, 0.0F, 0.0F, 0.0F);
        // Bottom slab: pivot (-3, 20, 0) plus offset (-4, -2, -8) puts it at x -7..7, y 18..20, z
        // -8..6. Its top face lies under both the main block and the front gap.
        this.head2 = new LegacyModelPart(this, 50, 9);
        this.head2.addBox(-4.0F, -2.0F, -8.0F, 14, 2, 14);
        this.head2.setRotationPoint(-3.0F, 20.0F, 0.0F);
        this.head2.setTextureSize(128, 32);
        this.head2.mirror = true;
        this.setRotation(this.head2, 0.0F, 0.0F, 0.0F);
        // Lower row of 1x1x1 blocks, pivoted at y 16 with box y offset 1, so each fills y 17..18
        // at z -8..-7. The x offsets -4, -2, 0, 2, 3, 5, 7 and 9 each appear once in this row,
        // across head3 and head5 to head12. The end columns at x -4 and 9 repeat further back
        // through pivot z 2 and 4 (head13 to head15, head5).
        this.head3 = new LegacyModelPart(this, 49, 2);
        this.head3.addBox(7.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head3.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head3.setTextureSize(128, 32);
        this.head3.mirror = true;
        this.setRotation(this.head3, 0.0F, 0.0F, 0.0F);
        // Top slab: x -7..7, y 12..14, z -8..-2. Together with head2 (y 18..20), it brackets the
        // 4-unit-high gap (y 14..18) that holds the small blocks.
        this.head4 = new LegacyModelPart(this, 58, 0);
        this.head4.addBox(-4.0F, -2.0F, -8.0F, 14, 2, 6);
        this.head4.setRotationPoint(-3.0F, 14.0F, 0.0F);
        this.head4.setTextureSize(128, 32);
        this.head4.mirror = true;
        this.setRotation(this.head4, 0.0F, 0.0F, 0.0F);
        this.head5 = new LegacyModelPart(this, 49, 2);
        this.head5.addBox(-4.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head5.setRotationPoint(-3.0F, 16.0F, 4.0F);
        this.head5.setTextureSize(128, 32);
        this.head5.mirror = true;
        this.setRotation(this.head5, 0.0F, 0.0F, 0.0F);
        this.head6 = new LegacyModelPart(this, 49, 2);
        this.head6.addBox(-2.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head6.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head6.setTextureSize(128, 32);
        this.head6.mirror = true;
        this.setRotation(this.head6, 0.0F, 0.0F, 0.0F);
        this.head7 = new LegacyModelPart(this, 49, 2);
        this.head7.addBox(0.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head7.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head7.setTextureSize(128, 32);
        this.head7.mirror = true;
        this.setRotation(this.head7, 0.0F, 0.0F, 0.0F);
        this.head8 = new LegacyModelPart(this, 49, 2);
        this.head8.addBox(3.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head8.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head8.setTextureSize(128, 32);
        this.head8.mirror = true;
        this.setRotation(this.head8, 0.0F, 0.0F, 0.0F);
        this.head9 = new LegacyModelPart(this, 49, 2);
        this.head9.addBox(5.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head9.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head9.setTextureSize(128, 32);
        this.head9.mirror = true;
        this.setRotation(this.head9, 0.0F, 0.0F, 0.0F);
        this.head10 = new LegacyModelPart(this, 49, 2);
        this.head10.addBox(2.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head10.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head10.setTextureSize(128, 32);
        this.head10.mirror = true;
        this.setRotation(this.head10, 0.0F, 0.0F, 0.0F);
        this.head11 = new LegacyModelPart(this, 49, 2);
        this.head11.addBox(9.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head11.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head11.setTextureSize(128, 32);
        this.head11.mirror = true;
        this.setRotation(this.head11, 0.0F, 0.0F, 0.0F);
        this.head12 = new LegacyModelPart(this, 49, 2);
        this.head12.addBox(-4.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head12.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head12.setTextureSize(128, 32);
        this.head12.mirror = true;
        this.setRotation(this.head12, 0.0F, 0.0F, 0.0F);
        this.head13 = new LegacyModelPart(this, 49, 2);
        this.head13.addBox(9.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head13.setRotationPoint(-3.0F, 16.0F, 2.0F);
        this.head13.setTextureSize(128, 32);
        this.head13.mirror = true;
        this.setRotation(this.head13, 0.0F, 0.0F, 0.0F);
        this.head14 = new LegacyModelPart(this, 49, 2);
        this.head14.addBox(-4.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head14.setRotationPoint(-3.0F, 16.0F, 2.0F);
        this.head14.setTextureSize(128, 32);
        this.head14.mirror = true;
        this.setRotation(this.head14, 0.0F, 0.0F, 0.0F);
        this.head15 = new LegacyModelPart(this, 49, 2);
        this.head15.addBox(9.0F, 1.0F, -8.0F, 1, 1, 1);
        this.head15.setRotationPoint(-3.0F, 16.0F, 4.0F);
        this.head15.setTextureSize(128, 32);
        this.head15.mirror = true;
        this.setRotation(this.head15, 0.0F, 0.0F, 0.0F);
        // Upper row of 1x2x1 blocks, box y offset -2 from pivot y 16, so each fills y 14..16 and
        // touches the underside of head4. Its x offsets match the lower row one for one.
        // head16/17/18 and head25/26/27 step the end columns back through pivot z 4, 2 and 0.
        this.head16 = new LegacyModelPart(this, 49, 2);
        this.head16.addBox(9.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head16.setRotationPoint(-3.0F, 16.0F, 4.0F);
        this.head16.setTextureSize(128, 32);
        this.head16.mirror = true;
        this.setRotation(this.head16, 0.0F, 0.0F, 0.0F);
        this.head17 = new LegacyModelPart(this, 49, 2);
        this.head17.addBox(9.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head17.setRotationPoint(-3.0F, 16.0F, 2.0F);
        this.head17.setTextureSize(128, 32);
        this.head17.mirror = true;
        this.setRotation(this.head17, 0.0F, 0.0F, 0.0F);
        this.head18 = new LegacyModelPart(this, 49, 2);
        this.head18.addBox(9.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head18.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head18.setTextureSize(128, 32);
        this.head18.mirror = true;
        this.setRotation(this.head18, 0.0F, 0.0F, 0.0F);
        this.head19 = new LegacyModelPart(this, 49, 2);
        this.head19.addBox(7.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head19.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head19.setTextureSize(128, 32);
        this.head19.mirror = true;
        this.setRotation(this.head19, 0.0F, 0.0F, 0.0F);
        this.head20 = new LegacyModelPart(this, 49, 2);
        this.head20.addBox(5.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head20.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head20.setTextureSize(128, 32);
        this.head20.mirror = true;
        this.setRotation(this.head20, 0.0F, 0.0F, 0.0F);
        this.head21 = new LegacyModelPart(this, 49, 2);
        this.head21.addBox(3.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head21.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head21.setTextureSize(128, 32);
        this.head21.mirror = true;
        this.setRotation(this.head21, 0.0F, 0.0F, 0.0F);
        this.head22 = new LegacyModelPart(this, 49, 2);
        this.head22.addBox(2.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head22.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head22.setTextureSize(128, 32);
        this.head22.mirror = true;
        this.setRotation(this.head22, 0.0F, 0.0F, 0.0F);
        this.head23 = new LegacyModelPart(this, 49, 2);
        this.head23.addBox(0.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head23.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head23.setTextureSize(128, 32);
        this.head23.mirror = true;
        this.setRotation(this.head23, 0.0F, 0.0F, 0.0F);
        this.head24 = new LegacyModelPart(this, 49, 2);
        this.head24.addBox(-2.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head24.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head24.setTextureSize(128, 32);
        this.head24.mirror = true;
        this.setRotation(this.head24, 0.0F, 0.0F, 0.0F);
        this.head25 = new LegacyModelPart(this, 49, 2);
        this.head25.addBox(-4.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head25.setRotationPoint(-3.0F, 16.0F, 4.0F);
        this.head25.setTextureSize(128, 32);
        this.head25.mirror = true;
        this.setRotation(this.head25, 0.0F, 0.0F, 0.0F);
        this.head26 = new LegacyModelPart(this, 49, 2);
        this.head26.addBox(-4.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head26.setRotationPoint(-3.0F, 16.0F, 2.0F);
        this.head26.setTextureSize(128, 32);
        this.head26.mirror = true;
        this.setRotation(this.head26, 0.0F, 0.0F, 0.0F);
        this.head27 = new LegacyModelPart(this, 49, 2);
        this.head27.addBox(-4.0F, -2.0F, -8.0F, 1, 2, 1);
        this.head27.setRotationPoint(-3.0F, 16.0F, 0.0F);
        this.head27.setTextureSize(128, 32);
        this.head27.mirror = true;
        this.setRotation(this.head27, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Entity-driven draw path. Angles are written before any part is drawn, so every part renders
     * with the current frame's leg swing rather than the last frame's.
     */
    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor) {
        // The entity is passed along, but setRotationAngles never reads it. The pose depends only
        // on limbSwing and limbSwingAmount.
        this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scaleFactor, entity);
        this.head.render(scaleFactor);
        this.rightLeg.render(scaleFactor);
        this.leftLeg.render(scaleFactor);
        this.head2.render(scaleFactor);
        this.head3.render(scaleFactor);
        this.head4.render(scaleFactor);
        this.head5.render(scaleFactor);
        this.head6.render(scaleFactor);
        this.head7.render(scaleFactor);
        this.head8.render(scaleFactor);
        this.head9.render(scaleFactor);
        this.head10.render(scaleFactor);
        this.head11.render(scaleFactor);
        this.head12.render(scaleFactor);
        this.head13.render(scaleFactor);
        this.head14.render(scaleFactor);
        this.head15.render(scaleFactor);
        this.head16.render(scaleFactor);
        this.head17.render(scaleFactor);
        this.head18.render(scaleFactor);
        this.head19.render(scaleFactor);
        this.head20.render(scaleFactor);
        this.head21.render(scaleFactor);
        this.head22.render(scaleFactor);
        this.head23.render(scaleFactor);
        this.head24.render(scaleFactor);
        this.head25.render(scaleFactor);
        this.head26.render(scaleFactor);
        this.head27.render(scaleFactor);
    }

    /**
     * Snapshot-driven draw path that draws the same parts in the same order as render. Any part
     * added to the model has to be drawn in both methods, or it will be missing from one path.
     */
    @Override
    public void aoa$renderSnapshot(LegacyModelActorSnapshot snapshot, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor) {
        // The snapshot is passed along but never read, so this path gives the same pose as render
        // for the same swing values.
        this.aoa$setRotationAnglesSnapshot(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scaleFactor, snapshot);
        this.head.render(scaleFactor);
        this.rightLeg.render(scaleFactor);
        this.leftLeg.render(scaleFactor);
        this.head2.render(scaleFactor);
        this.head3.render(scaleFactor);
        this.head4.render(scaleFactor);
        this.head5.render(scaleFactor);
        this.head6.render(scaleFactor);
        this.head7.render(scaleFactor);
        this.head8.render(scaleFactor);
        this.head9.render(scaleFactor);
        this.head10.render(scaleFactor);
        this.head11.render(scaleFactor);
        this.head12.render(scaleFactor);
        this.head13.render(scaleFactor);
        this.head14.render(scaleFactor);
        this.head15.render(scaleFactor);
        this.head16.render(scaleFactor);
        this.head17.render(scaleFactor);
        this.head18.render(scaleFactor);
        this.head19.render(scaleFactor);
        this.head20.render(scaleFactor);
        this.head21.render(scaleFactor);
        this.head22.render(scaleFactor);
        this.head23.render(scaleFactor);
        this.head24.render(scaleFactor);
        this.head25.render(scaleFactor);
        this.head26.render(scaleFactor);
        this.head27.render(scaleFactor);
    }

    /**
     * Writes all three Euler angles at once. The constructor uses it to start every part at zero
     * rotation.
     */
    private void setRotation(LegacyModelPart model, float x, float y, float z) {
        model.rotateAngleX = x;
        model.rotateAngleY = y;
        model.rotateAngleZ = z;
    }

    /**
     * Only leg pitch is animated. The head, the slabs and the small blocks keep their constructor
     * angles of zero, and netHeadYaw, headPitch and ageInTicks are ignored.
     */
    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, Entity entity) {
        // Swing is cos(limbSwing * 0.6662) scaled by 1.4 * limbSwingAmount. For example, limbSwing
        // 0 and amount 0.5 give the right leg 1.4 * 0.5 = 0.7 rad and the left leg -0.7 rad. An
        // amount of 0 holds both legs straight at any limbSwing.
        this.rightLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        // Right leg yaw is forced back to 0 on every call. Left leg yaw is only set once, to 0, by
        // the constructor.
        this.rightLeg.rotateAngleY = 0.0F;
        // Adding π shifts the cosine by half a period, so the left leg's angle is always the
        // negative of the right leg's, and the legs swing in opposite directions.
        this.leftLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 1.4F * limbSwingAmount;
    }

    /**
     * Repeats the leg formulas in setRotationAngles exactly, so a change to one has to be copied
     * to the other to keep both draw paths in the same pose.
     */
    @Override
    public void aoa$setRotationAnglesSnapshot(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, LegacyModelActorSnapshot snapshot) {
        this.rightLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.rightLeg.rotateAngleY = 0.0F;
        this.leftLeg.rotateAngleX = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 1.4F * limbSwingAmount;
    }
}
