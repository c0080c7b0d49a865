/*
 * Helmet model that either copies a head pose bound to the current render state or works out the
 * head rotation itself from that state's angles, swim, flight and crouch. Call bindNativeHeadPose
 * for a state before setupAnim runs for it, since setupAnim only looks up that map.
 */
package hu.belnevik.hexxitgear.client.model;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;

/** Helmet model that follows a bound native head pose when one is present for the render state. */
public abstract class BaseHelmetModel extends EntityModel<HumanoidRenderState> {

    public final ModelPart helmet;
    /**
     * Weak keys let a binding drop once its render state object is no longer referenced elsewhere.
     */
    private final Map<HumanoidRenderState, PartPose> nativeHeadPoses = new WeakHashMap<>();

    protected BaseHelmetModel(ModelPart root) {
        super(root);
        this.helmet = root.getChild("helmet");
    }

    public void bindNativeHeadPose(HumanoidRenderState state, PartPose pose) {
        // A null pose clears the binding, so later setupAnim calls fall back to the computed pose.
        if (pose == null) {
            this.nativeHeadPoses.remove(state);
        } else {
            this.nativeHeadPoses.put(state, pose);
        }
    }

    @Override
    public void setupAnim(HumanoidRenderState state) {
        // Both parts are reset each call, so the fixed 24-unit helmet offset and crouch offset
        // never build up across frames.
        this.root().resetPose();
        this.helmet.resetPose();
        this.helmet.y -= 24.0F;

        PartPose nativeHead = this.nativeHeadPoses.get(state);
        if (nativeHead != null) {
            // The bound pose replaces the root transform outright, and the early return skips the
            // rotation and crouch adjustments below.
            this.root().loadPose(nativeHead);
            return;
        }

        float swimAmount = state.swimAmount;
        boolean isFallFlying = state.isFallFlying;
        // Converts degrees to radians: a yRot of 90 becomes about 1.571.
        this.root().xRot = state.xRot * ((float) Math.PI / 180F);
        this.root().yRot = state.yRot * ((float) Math.PI / 180F);
        if (isFallFlying) {
            this.root().xRot = (-(float) Math.PI / 4F);
        } else if (swimAmount > 0.0F) {
            // Blends the pitch toward -π/4 by swimAmount, so at 0.5 it sits halfway between the
            // look pitch and -π/4.
            this.root().xRot = Mth.rotLerpRad(swimAmount, this.root().xRot, (-(float) Math.PI / 4F));
        }

        if (state.isCrouching) {
            this.root().y += 4.2F;
        }
    }
}
