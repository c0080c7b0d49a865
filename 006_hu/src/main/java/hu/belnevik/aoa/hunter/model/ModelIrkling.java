/*
 * Builds an eleven-box figure and poses it each frame before drawing it. Both draw paths, one for
 * a live entity and one for a snapshot, first write rotation angles into the shared part fields
 * and then render every part in the same fixed order. Those fields keep their values between
 * calls, so the angles must be set before parts are drawn. The angle inputs work the same way in
 * both paths: f3 is a yaw in degrees for the head group, while f and f1 drive opposing limb
 * swings.
 */
package hu.belnevik.aoa.hunter.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyModelPart;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

public class ModelIrkling extends LegacyModel implements NativeSnapshotModel
{
    private LegacyModelPart Head;
    private LegacyModelPart Body;
    private LegacyModelPart ArmR;
    private LegacyModelPart ArmL;
    private LegacyModelPart LegR;
    private LegacyModelPart LegL;
    private LegacyModelPart BodyM;
    private LegacyModelPart HeadM;
    private LegacyModelPart Shape1;
    private LegacyModelPart HeadR;
    private LegacyModelPart HeadL;

    public ModelIrkling() {
        this.textureWidth = 64;
        this.textureHeight = 64;
        // Each part takes its texture offset here, and its box coordinates are relative to its own
        // pivot. The head group (Head, HeadM, Shape1, HeadR, HeadL) all pivot at (0, 6, 0), so one
        // yaw value turns them as a rigid unit.
        Head = new LegacyModelPart(this, 43, 6);
        // Head spans x 5 to 10, mirroring Shape1 at x -10 to -5 across the centre line.
        Head.addBox(5F, -9F, -0.5333334F, 5, 2, 3);
        Head.setRotationPoint(0F, 6F, 0F);
        Head.setTextureSize(64, 64);
        Head.mirror = true;
        setRotation(Head, 0F, 0F, 0F);
        Body = new LegacyModelPart(this, 27, 33);
        Body.addBox(-8F, 0F, 2F, 16, 14, 1);
        Body.setRotationPoint(0F, 6F, 0F);
        Body.setTextureSize(64, 64);
        Body.mirror = true;
        setRotation(Body, 0F, 0F, 0F);
        ArmR = new LegacyModelPart(this, 40, 16);
        ArmR.addBox(-3F, -2F, -2F, 4, 6, 4);
        // The arms pivot at height 9 and the legs at 18, so their X rotations swing them about the
        // shoulder and hip points.
        ArmR.setRotationPoint(-3F, 9F, 0F);
        ArmR.setTextureSize(64, 64);
        ArmR.mirror = true;
        setRotation(ArmR, 0F, 0F, 0F);
        ArmL = new LegacyModelPart(this, 40, 16);
        ArmL.addBox(-1F, -2F, -2F, 4, 6, 4);
        ArmL.setRotationPoint(3F, 9F, 0F);
        ArmL.setTextureSize(64, 64);
        ArmL.mirror = true;
        setRotation(ArmL, 0F, 0F, 0F);
        LegR = new LegacyModelPart(this, 0, 16);
        LegR.addBox(-2F, 0F, -2F, 4, 6, 4);
        LegR.setRotationPoint(-2F, 18F, 0F);
        LegR.setTextureSize(64, 64);
        LegR.mirror = true;
        setRotation(LegR, 0F, 0F, 0F);
        LegL = new LegacyModelPart(this, 0, 16);
        LegL.addBox(-2F, 0F, -2F, 4, 6, 4);
        LegL.setRotationPoint(2F, 18F, 0F);
        LegL.setTextureSize(64, 64);
        LegL.mirror = true;
        setRotation(LegL, 0F, 0F, 0F);
        BodyM = new LegacyModelPart(this, 16, 16);
        BodyM.addBox(-2F, 0F, -2F, 4, 12, 4);
        BodyM.setRotationPoint(0F, 6F, 0F);
        BodyM.setTextureSize(64, 64);
        BodyM.mirror = true;
        setRotation(BodyM, 0F, 0F, 0F);
        HeadM = new LegacyModelPart(this, 0, 0);
        HeadM.addBox(-3F, -6F, -2.533333F, 6, 6, 6);
        HeadM.setRotationPoint(0F, 6F, 0F);
        HeadM.setTextureSize(64, 64);
        HeadM.mirror = true;
        setRotation(HeadM, 0F, 0F, 0F);
        Shape1 = new LegacyModelPart(this, 43, 0);
        Shape1.addBox(-10F, -9F, -0.5333334F, 5, 2, 3);
        Shape1.setRotationPoint(0F, 6F, 0F);
        Shape1.setTextureSize(64, 64);
        Shape1.mirror = true;
        setRotation(Shape1, 0F, 0F, 0F);
        HeadR = new LegacyModelPart(this, 30, 10);
        HeadR.addBox(3F, -9F, -0.5333334F, 2, 6, 3);
        HeadR.setRotationPoint(0F, 6F, 0F);
        HeadR.setTextureSize(64, 64);
        HeadR.mirror = true;
        setRotation(HeadR, 0F, 0F, 0F);
        HeadL = new LegacyModelPart(this, 25, 0);
        HeadL.addBox(-5F, -9F, -0.5333334F, 2, 6, 3);
        HeadL.setRotationPoint(0F, 6F, 0F);
        HeadL.setTextureSize(64, 64);
        HeadL.mirror = true;
        setRotation(HeadL, 0F, 0F, 0F);
    }

   @Override
   public void render(Entity entity, float f, float f1, float f2, float f3, float f4, float f5){
        // Angles are written first because each part's render reads whatever rotation its fields
        // hold at that moment.
        setRotationAngles(f, f1, f2, f3, f4, f5, entity);
        Head.render(f5);
        Body.render(f5);
        ArmR.render(f5);
        ArmL.render(f5);
        LegR.render(f5);
        LegL.render(f5);
        BodyM.render(f5);
        HeadM.render(f5);
        Shape1.render(f5);
        HeadR.render(f5);
        HeadL.render(f5);
    }

   @Override
   public void aoa$renderSnapshot(LegacyModelActorSnapshot snapshot, float f, float f1, float f2, float f3, float f4, float f5){
        aoa$setRotationAnglesSnapshot(f, f1, f2, f3, f4, f5, snapshot);
        Head.render(f5);
        Body.render(f5);
        ArmR.render(f5);
        ArmL.render(f5);
        LegR.render(f5);
        LegL.render(f5);
        BodyM.render(f5);
        HeadM.render(f5);
        Shape1.render(f5);
        HeadR.render(f5);
        HeadL.render(f5);
    }

    /**
     * Every call in the constructor passes zeros, so all parts start unrotated.
     */
    private void setRotation(LegacyModelPart model, float x, float y, float z) {
        model.rotateAngleX = x;
        model.rotateAngleY = y;
        model.rotateAngleZ = z;
    }

   @Override
   public void setRotationAngles(float f, float f1, float f2, float f3, float f4, float f5, Entity e){
        // Converts f3 from degrees to radians: 90 / (180 / π) ≈ 1.571. The same value goes to all
        // five head parts so they never drift apart.
        Head.rotateAngleY = f3 / (180F / (float)Math.PI);
        HeadM.rotateAngleY = f3 / (180F / (float)Math.PI);
        Shape1.rotateAngleY = f3 / (180F / (float)Math.PI);
        HeadR.rotateAngleY = f3 / (180F / (float)Math.PI);
        HeadL.rotateAngleY = f3 / (180F / (float)Math.PI);
        // 2.0F × 0.5F is 1, so the arm swing amplitude is just f1. Adding π puts the right arm
        // opposite the left: with f = 0 and f1 = 1, ArmR is cos(π) = −1 rad and ArmL is +1 rad.
        ArmR.rotateAngleX = Mth.cos(f * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        // Z is reset every frame so no leftover roll carries over from an earlier pose.
        ArmR.rotateAngleZ = 0.0F;
        ArmL.rotateAngleX = Mth.cos(f * 0.6662F) * 2.0F * f1 * 0.5F;
        ArmL.rotateAngleZ = 0.0F;
        // The legs swing with amplitude 1.4 × f1, and each leg is in phase with the opposite arm.
        // With f1 = 0, every limb angle is 0, giving a still stance.
        LegR.rotateAngleX = Mth.cos(f * 0.6662F) * 1.4F * f1;
        LegR.rotateAngleY = 0.0F;
        LegL.rotateAngleX = Mth.cos(f * 0.6662F + (float)Math.PI) * 1.4F * f1;
    }

    @Override
    public void aoa$setRotationAnglesSnapshot(float f, float f1, float f2, float f3, float f4, float f5, LegacyModelActorSnapshot snapshot){
        // Repeats the setRotationAngles formulas exactly, so the snapshot and entity paths pose
        // the model identically. A change to one method must be made in the other too.
        Head.rotateAngleY = f3 / (180F / (float)Math.PI);
        HeadM.rotateAngleY = f3 / (180F / (float)Math.PI);
        Shape1.rotateAngleY = f3 / (180F / (float)Math.PI);
        HeadR.rotateAngleY = f3 / (180F / (float)Math.PI);
        HeadL.rotateAngleY = f3 / (180F / (float)Math.PI);
        ArmR.rotateAngleX = Mth.cos(f * 0.6662F + (float)Math.PI) * 2.0F * f1 * 0.5F;
        ArmR.rotateAngleZ = 0.0F;
        ArmL.rotateAngleX = Mth.cos(f * 0.6662F) * 2.0F * f1 * 0.5F;
        ArmL.rotateAngleZ = 0.0F;
        LegR.rotateAngleX = Mth.cos(f * 0.6662F) * 1.4F * f1;
        LegR.rotateAngleY = 0.0F;
        LegL.rotateAngleX = Mth.cos(f * 0.6662F + (float)Math.PI) * 1.4F * f1;
    }
}
