/*
 * Poses the lesser shoggoth model each frame from a NativeShoggothRenderState, writing rotations
 * straight into parts looked up by name. The head joint follows the look angles and dips with the
 * attack swing; the body rolls slowly with age, so the mass keeps heaving while it stands still.
 */
package hu.belnevik.abyssal.forge.client;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class NativeShoggothAnimations {
    /**
     * The parts named here must be in parts, or the lookup returns null and the call fails; kinds
     * other than 0 throw.
     */
    public static void apply(int kind, Map<String, ModelPart> parts, NativeShoggothRenderState state) {
        if (kind != 0) throw new IllegalArgumentException("Unknown shoggoth model");
        ModelPart head = parts.get("headJoint"), body = parts.get("body");
        // Head angles arrive in degrees; Mth.RAD_TO_DEG is 180/π.
        head.yRot = state.yRot / Mth.RAD_TO_DEG;
        // At attackTime 0.5 the swing is 1, so the head dips by 0.6 radians on top of the pitch.
        head.xRot = state.xRot / Mth.RAD_TO_DEG + Mth.sin(state.attackTime * Mth.PI) * .6f;
        // A roll of at most 0.05 radians each way, one full sway about every 63 ticks.
        body.zRot = Mth.sin(state.tickAge * .1f) * .05f;
        body.xRot = Mth.cos(state.tickAge * .1f) * .03f;
    }

    private NativeShoggothAnimations() {
    }
}
