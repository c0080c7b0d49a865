/*
 * Poses the three classic shadow models each frame from a NativeShadowRenderState, writing
 * rotations straight into parts looked up by name. Kinds 0 and 1 turn the head and swing the arms
 * in opposite phase while walking, and kind 1 adds a forearm swing at a tenth of the strength.
 * Kind 2 sways its legs slowly and drives its arms from the attack swing plus an idle wobble over
 * age.
 */
package hu.belnevik.abyssal.forge.client;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class NativeShadowAnimations {
    /**
     * Every part name used for the given kind must be in parts, or the lookup returns null and the
     * call fails; kinds outside 0–2 throw.
     */
    public static void apply(int kind, Map<String, ModelPart> parts, NativeShadowRenderState state) {
        float p = state.walkAnimationPos, s = state.walkAnimationSpeed, tick = state.ageInTicks, headY = state.yRot, headX = state.xRot, swing = state.attackTime;
        switch (kind) {
            case 0 -> {
                // Head angles arrive in degrees and are divided by Mth.RAD_TO_DEG (180/π) to give
                // radians.
                parts.get("Head1").yRot = headY / Mth.RAD_TO_DEG; parts.get("Head1").xRot = headX / Mth.RAD_TO_DEG;
                // The arms swing in opposite phase: at speed 1 and position 0, the right arm gets
                // cos(π) = −1 and the left gets cos(0) = 1.
                parts.get("RightArm2").xRot = Mth.cos(p * .6662f + Mth.PI) * 2 * s * .5f;
                parts.get("LeftArm2").xRot = Mth.cos(p * .6662f) * 2 * s * .5f;
                // zRot is reset every frame so that no earlier roll carries over.
                parts.get("RightArm2").zRot = 0; parts.get("LeftArm2").zRot = 0;
            }
            case 1 -> {
                parts.get("Head").yRot = headY / Mth.RAD_TO_DEG; parts.get("Head").xRot = headX / Mth.RAD_TO_DEG;
                parts.get("Rarm1").xRot = Mth.cos(p * .6662f + Mth.PI) * 2 * s * .5f;
                parts.get("Larm1").xRot = Mth.cos(p * .6662f) * 2 * s * .5f;
                parts.get("Rarm2").xRot = Mth.cos(p * .6662f + Mth.PI) * 2 * s * .5f * .1f;
                parts.get("Larm2").xRot = Mth.cos(p * .6662f) * 2 * s * .5f * .1f;
                parts.get("Rarm1").zRot = 0; parts.get("Larm1").zRot = 0; parts.get("Rarm2").zRot = 0; parts.get("Larm2").zRot = 0;
            }
            case 2 -> {
                parts.get("head").yRot = headY / Mth.RAD_TO_DEG; parts.get("head").xRot = headX / Mth.RAD_TO_DEG;
                // The legs swing at half the arm frequency and with a much smaller amplitude.
                parts.get("rightleg").xRot = Mth.cos(p * .3331f) * .07f * s; parts.get("rightleg").yRot = 0;
                parts.get("leftleg").xRot = Mth.cos(p * .3331f + Mth.PI) * .07f * s; parts.get("leftleg").yRot = 0;
                // Attack curve example: swing 0.5 gives attackSin 1 and attackSway sin(0.75π) ≈
                // 0.707. Each arm's xRot then becomes −0.436 − (1.2 − 0.283) ≈ −1.353, and yRot
                // becomes ±0.5.
                float attackSin = Mth.sin(swing * Mth.PI), attackSway = Mth.sin((1 - (1 - swing) * (1 - swing)) * Mth.PI);
                // Rolls are zeroed first because the idle sway below adds to them.
                parts.get("rarm1").zRot = 0; parts.get("larm1").zRot = 0;
                parts.get("rarm1").yRot = -(.1f - attackSin * .6f); parts.get("larm1").yRot = .1f - attackSin * .6f;
                parts.get("rarm1").xRot = -0.43633235f; parts.get("larm1").xRot = -0.43633235f;
                parts.get("rarm1").xRot -= attackSin * 1.2f - attackSway * .4f; parts.get("larm1").xRot -= attackSin * 1.2f - attackSway * .4f;
                // The idle roll moves between 0 and 0.1 radians with age, mirrored on the two
                // arms.
                parts.get("rarm1").zRot += Mth.cos(tick * .09f) * .05f + .05f;
                parts.get("larm1").zRot -= Mth.cos(tick * .09f) * .05f + .05f;
                parts.get("rarm1").xRot += Mth.sin(tick * .067f) * .05f; parts.get("larm1").xRot -= Mth.sin(tick * .067f) * .05f;
            }
            default -> throw new IllegalArgumentException("Unknown classic shadow model");
        }
    }

    private NativeShadowAnimations() {
    }
}
