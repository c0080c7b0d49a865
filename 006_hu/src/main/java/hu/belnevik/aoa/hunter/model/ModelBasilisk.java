/*
 * Builds a fixed set of box parts for a four-legged creature model and animates only its legs,
 * swinging each side's legs as a unit. The constructor lays out every part once with its texture
 * offset, box, pivot and starting angle. After that, only the X angle (and, for one side, the Y
 * angle) of the eight leg parts ever changes. Two render entry points exist, one fed by an Entity
 * and one by a LegacyModelActorSnapshot; each first runs its matching angle method, then draws the
 * same 22 parts in the same order at the given scale. Neither the entity nor the snapshot is read,
 * so the pose depends only on limbSwing and limbSwingAmount.
 */
package hu.belnevik.aoa.hunter.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyModelPart;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

/**
 * All parts are top-level siblings with no parent-child links, so each part is placed by its own
 * pivot. Pieces that must move together have to be given the same pivot and the same angle
 * explicitly.
 */
public class ModelBasilisk extends LegacyModel implements NativeSnapshotModel {
    /**
     * The part fields are shared, mutable pose state: the angle methods write them and the render
     * methods read them, so one instance always holds the pose last computed.
     */
    private LegacyModelPart head;
    private LegacyModelPart body;
    private LegacyModelPart leg1;
    private LegacyModelPart leg2;
    private LegacyModelPart leg3;
    private LegacyModelPart leg4;
    /**
     * Each p2 part shares its pivot with the matching leg part (leg4p2 with leg4, and so on), and
     * the angle methods give each pair the same X angle, so the two boxes turn as one rigid limb.
     */
    private LegacyModelPart leg4p2;
    private LegacyModelPart leg2p2;
    private LegacyModelPart leg1p2;
    private LegacyModelPart leg3p2;
    /**
     * head through head12 all pivot at (0, 6, -3) and are never rotated after construction.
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
    private LegacyModelPart body2;

    public ModelBasilisk() {
        super();
        // Texture size 128 by 32 is the sheet the texture offsets below index into, and each part
        // repeats it through setTextureSize.
        this.textureWidth = 128;
        this.textureHeight = 32;

        // head and head4 are 1-wide walls at x 5..6 and x -6..-5, and head3 and head5 are 12-wide
        // plates at y 5..6 and y -4..-3, together framing x -5..5, y -3..5. Each pair shares a
        // texture offset and so reuses one texture region.
        this.head = new LegacyModelPart(this, 0, 13);
        this.head.addBox(5F, -3F, -6F, 1, 8, 6);
        this.head.setRotationPoint(0F, 6F, -3F);
        this.head.setTextureSize(128, 32);
        this.head.mirror = true;
        setRotation(head, 0F, 0F, 0F);
        this.body = new LegacyModelPart(this, 83, 4);
        this.body.addBox(-6F, -10F, -7F, 4, 18, 10);
        this.body.setRotationPoint(4F, 0F, 7F);
        this.body.setTextureSize(128, 32);
        this.body.mirror = true;
        // 2.181662 rad is about 125 degrees around X, which tilts body further than body2's 90
        // degrees.
        setRotation(body, 2.181662F, 0F, 0F);
        // leg1 and leg3 sit on the x = -9 side and leg2 and leg4 on x = 9; leg1 and leg2 pivot at
        // z = 12, leg3 and leg4 at z = 1. The x offsets mirror per side, so leg1 spans x -8..-4
        // and leg2 spans 4..8, both inward of the pivot.
        this.leg1 = new LegacyModelPart(this, 74, 1);
        this.leg1.addBox(1F, 0F, -2F, 4, 4, 4);
        this.leg1.setRotationPoint(-9F, 1F, 12F);
        this.leg1.setTextureSize(128, 32);
        this.leg1.mirror = true;
        setRotation(leg1, 0F, 0F, 0F);
        this.leg2 = new LegacyModelPart(this, 74, 1);
        this.leg2.addBox(-5F, 0F, -2F, 4, 4, 4);
        this.leg2.setRotationPoint(9F, 1F, 12F);
        this.leg2.setTextureSize(128, 32);
        this.leg2.mirror = true;
        setRotation(leg2, 0F, 0F, 0F);
        this.leg3 = new LegacyModelPart(this, 74, 1);
        this.leg3.addBox(1F, 0F, -3F, 4, 4, 4);
        this.leg3.setRotationPoint(-9F, 1F, 1F);
        this.leg3.setTextureSize(128, 32);
        this.leg3.mirror = true;
        setRotation(leg3, 0F, 0F, 0F);
        this.leg4 = new LegacyModelPart(this, 74, 1);
        this.leg4.addBox(-5F, 0F, -3F, 4, 4, 4);
        this.leg4.setRotationPoint(9F, 1F, 1F);
        this.leg4.setTextureSize(128, 32);
        this.leg4.mirror = true;
        setRotation(leg4, 0F, 0F, 0F);
        // The p2 parts are 23-tall boxes hanging from the same pivots as the short leg boxes.
        // Their x offsets place them outward of the short box: leg4p2 spans x 8..12 beside leg4's
        // 4..8.
        this.leg4p2 = new LegacyModelPart(this, 112, 5);
        this.leg4p2.addBox(-1F, 0F, -3F, 4, 23, 4);
        this.leg4p2.setRotationPoint(9F, 1F, 1F);
        this.leg4p2.setTextureSize(128, 32);
        this.leg4p2.mirror = true;
        setRotation(leg4p2, 0F, 0F, 0F);
        this.leg2p2 = new LegacyModelPart(this, 112, 5);
        this.leg2p2.addBox(-1F, 0F, -2F, 4, 23, 4);
        this.leg2p2.setRotationPoint(9F, 1F, 12F);
        this.leg2p2.setTextureSize(128, 32);
        this.leg2p2.mirror = true;
        setRotation(leg2p2, 0F, 0F, 0F);
        this.leg1p2 = new LegacyModelPart(this, 112, 5);
        this.leg1p2.addBox(-3F, 0F, -2F, 4, 23, 4);
        this.leg1p2.setRotationPoint(-9F, 1F, 12F);
        this.leg1p2.setTextureSize(128, 32);
        this.leg1p2.mirror = true;
        setRotation(leg1p2, 0F, 0F, 0F);
        this.leg3p2 = new LegacyModelPart(this, 112, 5);
        this.leg3p2.addBox(-3F, 0F, -3F, 4, 23, 4);
        this.leg3p2.setRotationPoint(-9F, 1F, 1F);
        this.leg3p2.setTextureSize(128, 32);
        this.leg3p2.mirror = true;
        setRotation(leg3p2, 0F, 0F, 0F);
        // head2, head6, head7 and head8 are 1x2x1 boxes spanning y 3..5, resting on head3's plate
        // at the front edge z = -6. head9 to head12 span y -3..-1, just under head5's plate.
        this.head2 = new LegacyModelPart(this, 0, 28);
        this.head2.addBox(1F, 3F, -6F, 1, 2, 1);
        this.head2.setRotationPoint(0F, 6F, -3F);
        this.head2.setTextureSize(128, 32);
        this.head2.mirror = true;
        setRotation(head2, 0F, 0F, 0F);
        this.head3 = new LegacyModelPart(this, 0, 0);
        this.head3.addBox(-6F, 5F, -6F, 12, 1, 6);
        this.head3.setRotationPoint(0F, 6F, -3F);
        this.head3.setTextureSize(128, 32);
        this.head3.mirror = true;
        setRotation(head3, 0F, 0F, 0F);
        this.head4 = new LegacyModelPart(this, 0, 13);
        this.head4.addBox(-6F, -3F, -6F, 1, 8, 6);
        this.head4.setRotationPoint(0F, 6F, -3F);
        this.head4.setTextureSize(128, 32);
        this.head4.mirror = true;
        setRotation(head4, 0F, 0F, 0F);
        this.head5 = new LegacyModelPart(this, 0, 0);
        this.head5.addBox(-6F, -4F, -6F, 12, 1, 6);
        this.head5.setRotationPoint(0F, 6F, -3F);
        this.head5.setTextureSize(128, 32);
        this.head5.mirror = true;
        setRotation(head5, 0F, 0F, 0F);
        this.head6 = new LegacyModelPart(this, 0, 28);
        this.head6.addBox(-4F, 3F, -6F, 1, 2, 1);
        this.head6.setRotationPoint(0F, 6F, -3F);
        this.head6.setTextureSize(128, 32);
        this.head6.mirror = true;
        setRotation(head6, 0F, 0F, 0F);
        this.head7 = new LegacyModelPart(this, 0, 28);
        this.head7.addBox(-2F, 3F, -6F, 1, 2, 1);
        this.head7.setRotationPoint(0F, 6F, -3F);
        this.head7.setTextureSize(128, 32);
        this.head7.mirror = true;
        setRotation(head7, 0F, 0F, 0F);
        this.head8 = new LegacyModelPart(this, 0, 28);
        this.head8.addBox(3F, 3F, -6F, 1, 2, 1);
        this.head8.setRotationPoint(0F, 6F, -3F);
        this.head8.setTextureSize(128, 32);
        this.head8.mirror = true;
        setRotation(head8, 0F, 0F, 0F);
        this.head9 = new LegacyModelPart(this, 0, 28);
        this.head9.addBox(1F, -3F, -6F, 1, 2, 1);
        this.head9.setRotationPoint(0F, 6F, -3F);
        this.head9.setTextureSize(128, 32);
        this.head9.mirror = true;
        setRotation(head9, 0F, 0F, 0F);
        this.head10 = new LegacyModelPart(this, 0, 28);
        this.head10.addBox(3F, -3F, -6F, 1, 2, 1);
        this.head10.setRotationPoint(0F, 6F, -3F);
        this.head10.setTextureSize(128, 32);
        this.head10.mirror = true;
        setRotation(head10, 0F, 0F, 0F);
        this.head11 = new LegacyModelPart(this, 0, 28);
        this.head11.addBox(-2F, -3F, -6F, 1, 2, 1);
        this.head11.setRotationPoint(0F, 6F, -3F);
        this.head11.setTextureSize(128, 32);
        this.head11.mirror = true;
        setRotation(head11, 0F, 0F, 0F);
        this.head12 = new LegacyModelPart(this, 0, 28);
        this.head12.addBox(-4F, -3F, -6F, 1, 2, 1);
        this.head12.setRotationPoint(0F, 6F, -3F);
        this.head12.setTextureSize(128, 32);
        this.head12.mirror = true;
        setRotation(head12, 0F, 0F, 0F);
        // body2 has the same height and depth as body but is 12 wide instead of 4. Pivot (0, 5, 7)
        // and 1.570796 rad (pi/2) turn its 18-long Y extent to lie along Z.
        this.body2 = new LegacyModelPart(this, 36, 4);
        this.body2.addBox(-6F, -10F, -7F, 12, 18, 10);
        this.body2.setRotationPoint(0F, 5F, 7F);
        this.body2.setTextureSize(128, 32);
        this.body2.mirror = true;
        setRotation(body2, 1.570796F, 0F, 0F);
    }

    /**
     * f to f4 are forwarded unchanged as limbSwing, limbSwingAmount, ageInTicks, netHeadYaw and
     * headPitch, and f5 is both the scale factor and the render scale. Angles are set before any
     * part is drawn so every part uses this frame's pose. A new part must be appended here and in
     * aoa$renderSnapshot.
     */
    @Override
    public void render(Entity entity, float f, float f1, float f2, float f3, float f4, float f5) {
        this.setRotationAngles(f, f1, f2, f3, f4, f5, entity);
        this.head.render(f5);
        this.body.render(f5);
        this.leg1.render(f5);
        this.leg2.render(f5);
        this.leg3.render(f5);
        this.leg4.render(f5);
        this.leg4p2.render(f5);
        this.leg2p2.render(f5);
        this.leg1p2.render(f5);
        this.leg3p2.render(f5);
        this.head2.render(f5);
        this.head3.render(f5);
        this.head4.render(f5);
        this.head5.render(f5);
        this.head6.render(f5);
        this.head7.render(f5);
        this.head8.render(f5);
        this.head9.render(f5);
        this.head10.render(f5);
        this.head11.render(f5);
        this.head12.render(f5);
        this.body2.render(f5);
    }

    /**
     * Mirrors render for the snapshot path, with the same parameter order, the same angle formulas
     * through aoa$setRotationAnglesSnapshot and the same part list. Both paths therefore draw
     * identical poses for identical inputs.
     */
    @Override
    public void aoa$renderSnapshot(LegacyModelActorSnapshot snapshot, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        aoa$setRotationAnglesSnapshot(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, snapshot);
        this.head.render(scale);
        this.body.render(scale);
        this.leg1.render(scale);
        this.leg2.render(scale);
        this.leg3.render(scale);
        this.leg4.render(scale);
        this.leg4p2.render(scale);
        this.leg2p2.render(scale);
        this.leg1p2.render(scale);
        this.leg3p2.render(scale);
        this.head2.render(scale);
        this.head3.render(scale);
        this.head4.render(scale);
        this.head5.render(scale);
        this.head6.render(scale);
        this.head7.render(scale);
        this.head8.render(scale);
        this.head9.render(scale);
        this.head10.render(scale);
        this.head11.render(scale);
        this.head12.render(scale);
        this.body2.render(scale);
    }

    /**
     * Writes all three angles at once, overwriting any earlier values. The constructor uses it to
     * give each part its starting pose.
     */
    private void setRotation(LegacyModelPart model, float x, float y, float z) {
        model.rotateAngleX = x;
        model.rotateAngleY = y;
        model.rotateAngleZ = z;
    }

    /**
     * Only limbSwing and limbSwingAmount matter; ageInTicks, netHeadYaw, headPitch, scaleFactor
     * and entity are ignored. As a result, the head parts keep their constructor angles.
     */
    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, Entity entity) {
        // The angle is cos(limbSwing * 0.6662) * 1.4 * limbSwingAmount, bounded by ±1.4 *
        // limbSwingAmount radians. For limbSwing = 0 and limbSwingAmount = 1 this gives 1.4 rad
        // (about 80 degrees). With limbSwingAmount = 0, every leg returns to 0, the rest pose.
        this.leg1p2.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        // The x = -9 side's Y angles are zeroed on every call. The x = 9 side's Y angles are not
        // set here and stay at the constructor's zero.
        this.leg1p2.rotateAngleY = 0.0F;
        this.leg3p2.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.leg3p2.rotateAngleY = 0.0F;
        this.leg1.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.leg1.rotateAngleY = 0.0F;
        this.leg3.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.leg3.rotateAngleY = 0.0F;
        // Adding pi shifts the x = 9 side by half a cycle, because cos(theta + pi) = -cos(theta).
        // At limbSwing = 0 and limbSwingAmount = 1 these legs get -1.4 while the other side gets
        // 1.4, so the front and back legs on one side move together rather than diagonally.
        this.leg2p2.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
        this.leg4p2.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
        this.leg2.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
        this.leg4.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
    }

    /**
     * Uses the same formulas as setRotationAngles, with the snapshot in place of the entity and
     * likewise unread. A change to the gait must be made in both methods, or the two render paths
     * will pose the legs differently.
     */
    @Override
    public void aoa$setRotationAnglesSnapshot(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, LegacyModelActorSnapshot snapshot) {
        this.leg1p2.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.leg1p2.rotateAngleY = 0.0F;
        this.leg3p2.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.leg3p2.rotateAngleY = 0.0F;
        this.leg1.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.leg1.rotateAngleY = 0.0F;
        this.leg3.rotateAngleX = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.leg3.rotateAngleY = 0.0F;
        this.leg2p2.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
        this.leg4p2.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
        this.leg2.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
        this.leg4.rotateAngleX = Mth.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
    }
}
