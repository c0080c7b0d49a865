/*
 * Poses named model parts from a render state each frame, choosing the animation by an integer
 * kind. Kind 5 swings splayed legs and waves two rows of spikes. Kind 6 drives a walk, a riding
 * pose and an attack swing. Any other kind leaves the parts untouched. Parts are looked up by
 * name, so a map without one of these names fails on the null result.
 */
package hu.belnevik.abyssal.forge.client;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class NativeRiskAnimations {
    public static void apply(int kind, Map<String, ModelPart> parts, NativeRiskRenderState state) {
        float pos = state.walkAnimationPos;
        float speed = state.walkAnimationSpeed;
        float age = state.ageInTicks;
        float yaw = state.yRot;
        float pitch = state.xRot;
        float swingProgress = state.attackTime;
        boolean isRiding = state.riding;
        switch (kind) {
            case 5:
                // Dividing by Mth.RAD_TO_DEG converts the head yaw and pitch from degrees to radians.
                parts.get("headJoint").yRot = yaw / Mth.RAD_TO_DEG;
                parts.get("headJoint").xRot = pitch / Mth.RAD_TO_DEG;
                parts.get("rLeg01a").zRot = Mth.cos(pos * 0.6662F) * 0.7F * speed + 1.0471976F;
                // Adding π puts the left leg half a cycle behind the right, so the legs alternate;
                // the constant offsets keep them splayed even when speed is zero.
                parts.get("lLeg01a").zRot = Mth.cos(pos * 0.6662F + Mth.PI) * 0.7F * speed - 1.0471976F;
                parts.get("lLeg02a").yRot = Mth.cos(pos * 0.6662F + Mth.PI) * 0.7F * speed - 0.4886922F;
                float animation = Mth.sin((pos * 0.4F + 2.0F) * 1.5F) * 0.3F * speed * 0.3F;
                // Spike flapping runs off tickAge rather than walk position, so the spikes keep
                // moving while the body stands still; the three flaps differ in amplitude, and the
                // cosine ones lag the sine by a quarter cycle.
                float flap = Mth.sin(state.tickAge * 0.2F) * 0.3F;
                float flap2 = Mth.cos(state.tickAge * 0.2F) * 0.4F;
                float flap3 = Mth.cos(state.tickAge * 0.2F) * 0.5F;
                parts.get("lspike01a").yRot = flap * 0.1F + 0.1F + animation * 0.4F + 0.27925268F;
                parts.get("lspike02a").yRot = flap2 * 0.1F + 0.1F + animation * 0.4F;
                parts.get("lspike03a").yRot = flap3 * 0.1F + 0.1F + animation * 0.4F - 0.43633232F;
                parts.get("lspike04a").yRot = flap * 0.1F + 0.1F + animation * 0.4F - 0.715585F;
                parts.get("lspike05a").yRot = flap2 * 0.1F + 0.1F + animation * 0.4F + 0.27925268F;
                parts.get("lspike06a").yRot = flap3 * 0.1F + 0.1F + animation * 0.4F - 0.27925268F;
                // Right spikes flap at half the left amplitude, with an opposite bias and mirrored
                // offsets.
                parts.get("rspike01a").yRot = flap * 0.05F - 0.1F + animation * 0.4F - 0.27925268F;
                parts.get("rspike02a").yRot = flap2 * 0.05F - 0.1F + animation * 0.4F;
                parts.get("rspike03a").yRot = flap3 * 0.05F - 0.1F + animation * 0.4F + 0.43633232F;
                parts.get("rspike04a").yRot = flap * 0.05F - 0.1F + animation * 0.4F + 0.715585F;
                parts.get("rspike05a").yRot = flap2 * 0.05F - 0.1F + animation * 0.4F - 0.27925268F;
                parts.get("rspike06a").yRot = flap3 * 0.05F - 0.1F + animation * 0.4F + 0.27925268F;
                break;
            case 6:
                parts.get("Head").yRot = yaw / Mth.RAD_TO_DEG;
                parts.get("Head").xRot = pitch / Mth.RAD_TO_DEG;
                parts.get("rleg").xRot = Mth.cos(pos * 0.6662F) * 1.4F * speed;
                parts.get("rleg").yRot = 0.0F;
                parts.get("lleg").xRot = Mth.cos(pos * 0.6662F + Mth.PI) * 1.4F * speed;
                parts.get("lleg").yRot = 0.0F;
                if (isRiding) {
                    // Riding replaces the walk swing with a fixed seated leg pose, with the legs
                    // raised and turned outward.
                    parts.get("rleg").xRot = -1.2566371F;
                    parts.get("lleg").xRot = -1.2566371F;
                    parts.get("rleg").yRot = 0.31415927F;
                    parts.get("lleg").yRot = -0.31415927F;
                }
                // swing is sin(π·attackTime), which is zero at both ends of an attack and 1
                // halfway; swingEase peaks earlier, so at attackTime 0.5 it is sin(0.75π) ≈ 0.707.
                float swing = Mth.sin(swingProgress * Mth.PI);
                float swingEase = Mth.sin((1.0F - (1.0F - swingProgress) * (1.0F - swingProgress)) * Mth.PI);
                parts.get("rarm1").zRot = 0.0F;
                parts.get("larm1").zRot = 0.0F;
                parts.get("rarm1").yRot = -(0.1F - swing * 0.6F);
                parts.get("larm1").yRot = 0.1F - swing * 0.6F;
                parts.get("rarm1").xRot = -0.84907913F;
                parts.get("larm1").xRot = -0.84907913F;
                if (isRiding) {
                    parts.get("rarm1").xRot += -0.62831855F;
                    parts.get("larm1").xRot += -0.62831855F;
                }
                // In that example the arms move from the base -0.849 by 1.2 - 0.283 = 0.917, to
                // about -1.766.
                parts.get("rarm1").xRot -= swing * 1.2F - swingEase * 0.4F;
                parts.get("larm1").xRot -= swing * 1.2F - swingEase * 0.4F;
                // Idle sway from ageInTicks: the z term ranges from 0 to 0.1 and is mirrored
                // between the arms, and a slower x bob is also mirrored.
                parts.get("rarm1").zRot += Mth.cos(age * 0.09F) * 0.05F + 0.05F;
                parts.get("larm1").zRot -= Mth.cos(age * 0.09F) * 0.05F + 0.05F;
                parts.get("rarm1").xRot += Mth.sin(age * 0.067F) * 0.05F;
                parts.get("larm1").xRot -= Mth.sin(age * 0.067F) * 0.05F;
                break;
        }
    }
}
