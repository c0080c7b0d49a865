/*
 * Builds per-part rotation angles for three creature models from walk cycle, age, health counter
 * and head direction. Each part name maps to a float array whose slots 0, 1 and 2 are the X, Y and
 * Z angles, as picked by "XYZ".indexOf. animate copies the baseline, overwrites chosen axes in
 * radians and returns the copy. The sine and cosine come from a precomputed lookup table.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NativeDreadFamilyAnimation {
    /**
     * Holds 65536 samples of one full sine period, so index i holds sin(i * 2π / 65536).
     */
    private static final float[] SIN = new float[65536];
    static {
        for (int i = 0; i < SIN.length; i++) {
            SIN[i] = (float) Math.sin((double) i * Math.PI * 2.0D / 65536.0D);
        }
    }
    /**
     * 10430.378 is about 65536 / 2π, so a radian value becomes a table index. The extra 16384, a
     * quarter of the table, shifts by π/2 to turn sine into cosine. The mask wraps negative and
     * large indices into range, so value 0 reads index 16384 and gives 1.
     */
    private static float cos(float value) { return SIN[(int)(value * 10430.378F + 16384.0F) & 65535]; }
    /**
     * Uses the same index conversion without the shift; value π lands near index 32768, half the
     * table, giving about 0.
     */
    private static float sin(float value) { return SIN[(int)(value * 10430.378F) & 65535]; }
    /**
     * Each baseline array must have at least three entries. Every part named in the chosen case
     * must exist, or the lookup returns null and indexing it throws a NullPointerException.
     */
    public static Map<String, float[]> animate(String kind, Map<String, float[]> baseline,
                                               float limbSwing, float limbSwingAmount, float ageInTicks,
                                               int healthUpdateCounter, float netHeadYaw, float headPitch) {
        Map<String, float[]> parts = new LinkedHashMap<>();
        // Each array is cloned so the caller's baseline is never changed. The LinkedHashMap keeps
        // the baseline's order.
        for (var entry : baseline.entrySet()) parts.put(entry.getKey(), entry.getValue().clone());
        switch (kind) {
            case "Dreadling" -> {
                // Dividing by 180/π turns degrees into radians, so a yaw of 90 becomes about
                // 1.571.
                parts.get("head")["XYZ".indexOf("Y")] = netHeadYaw / (180.0F / (float)Math.PI);
                parts.get("head")["XYZ".indexOf("X")] = headPitch / (180.0F / (float)Math.PI);
                // The π offset swings the arms in opposite phase; 2.0 * 0.5 leaves a peak of
                // limbSwingAmount radians.
                parts.get("rightarm")["XYZ".indexOf("X")] = cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F * limbSwingAmount * 0.5F;
                parts.get("leftarm")["XYZ".indexOf("X")] = cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
                parts.get("rightarm")["XYZ".indexOf("Z")] = 0.0F;
                parts.get("leftarm")["XYZ".indexOf("Z")] = 0.0F;
            }
            case "DreadSpawn" -> {
                parts.get("arm")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F * limbSwingAmount * 0.5F;
                // m ranges over 0 to 0.18. At a counter of 0 the small arms stay still, since
                // sin(0) is 0. A negative counter gives a negative m, because Java's % keeps the
                // dividend's sign.
                float m = 0.02F * (healthUpdateCounter % 10);
                // The sway peaks at 4.5 degrees, about 0.0785 radians.
                parts.get("arm1")["XYZ".indexOf("Y")] = sin(ageInTicks * m) * 4.5F * (float)Math.PI / 180.0F;
                parts.get("arm2")["XYZ".indexOf("Y")] = sin(ageInTicks * m) * 4.5F * (float)Math.PI / 180.0F;
                parts.get("arm3")["XYZ".indexOf("Y")] = sin(ageInTicks * m) * 4.5F * (float)Math.PI / 180.0F;
                parts.get("thing")["XYZ".indexOf("Z")] = cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
                parts.get("head")["XYZ".indexOf("Y")] = netHeadYaw / (180.0F / (float)Math.PI);
                float m2 = 0.03F;
                // Each tentacle group, t1/t2/t3 with its sub-parts, shares one angle peaking at
                // 4.25 degrees, about 0.0742 radians.
                parts.get("t1")["XYZ".indexOf("Z")] = cos(ageInTicks * m2) * 4.25F * (float)Math.PI / 180.0F;
                parts.get("t11")["XYZ".indexOf("Z")] = cos(ageInTicks * m2) * 4.25F * (float)Math.PI / 180.0F;
                parts.get("t12")["XYZ".indexOf("Z")] = cos(ageInTicks * m2) * 4.25F * (float)Math.PI / 180.0F;
                parts.get("t13")["XYZ".indexOf("Z")] = cos(ageInTicks * m2) * 4.25F * (float)Math.PI / 180.0F;
                float m3 = 0.04F;
                parts.get("t2")["XYZ".indexOf("Z")] = cos(ageInTicks * m3) * 4.25F * (float)Math.PI / 180.0F;
                parts.get("t21")["XYZ".indexOf("Z")] = cos(ageInTicks * m3) * 4.25F * (float)Math.PI / 180.0F;
                parts.get("t22")["XYZ".indexOf("Z")] = cos(ageInTicks * m3) * 4.25F * (float)Math.PI / 180.0F;
                parts.get("t23")["XYZ".indexOf("Z")] = cos(ageInTicks * m3) * 4.25F * (float)Math.PI / 180.0F;
                float m4 = -0.04F;
                parts.get("t3")["XYZ".indexOf("Z")] = cos(ageInTicks * m4) * 4.25F * (float)Math.PI / 180.0F;
                parts.get("t31")["XYZ".indexOf("Z")] = cos(ageInTicks * m4) * 4.25F * (float)Math.PI / 180.0F;
                parts.get("t32")["XYZ".indexOf("Z")] = cos(ageInTicks * m4) * 4.25F * (float)Math.PI / 180.0F;
                parts.get("t33")["XYZ".indexOf("Z")] = cos(ageInTicks * m4) * 4.25F * (float)Math.PI / 180.0F;
            }
            case "ChagarothSpawn" -> {
                // The front and right legs are offset by π from the left and back legs. Front and
                // left legs peak at limbSwingAmount, back and right legs at 1.4 times that, all on
                // the Y axis.
                parts.get("frontleg1")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F * limbSwingAmount * 0.5F;
                parts.get("frontleg2")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F * limbSwingAmount * 0.5F;
                parts.get("frontleg3")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F + (float)Math.PI) * 2.0F * limbSwingAmount * 0.5F;
                parts.get("leftleg1")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
                parts.get("leftleg2")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
                parts.get("leftleg3")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
                parts.get("backleg1")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
                parts.get("backleg2")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
                parts.get("backleg3")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
                parts.get("rightleg1")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
                parts.get("rightleg2")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
                parts.get("rightleg3")["XYZ".indexOf("Y")] = cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
            }
            // Any other kind throws, using the kind string as the message.
            default -> throw new IllegalArgumentException(kind);
        }
        // Parts that no case touches keep their baseline angles.
        return parts;
    }
    /**
     * Never instantiated; only the static animate method is used.
     */
    private NativeDreadFamilyAnimation() { }
}
