// Stand-in for Minecraft's Mth: the float and int maths helpers the code calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;
    public static final float HALF_PI = PI / 2.0F;
    public static final float TWO_PI = PI * 2.0F;
    private Mth() {}
    /**
     * Exact Math.sin and Math.cos here, unlike Minecraft's Mth, which reads both from a
     * precomputed sine table, so results can differ slightly.
     */
    public static float sin(double value) { return (float) Math.sin(value); }
    public static float cos(double value) { return (float) Math.cos(value); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    public static int floor(double value) { return (int) Math.floor(value); }
    public static int floor(float value) { return (int) Math.floor(value); }
    public static int ceil(double value) { return (int) Math.ceil(value); }
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float abs(float value) { return Math.abs(value); }
    public static int abs(int value) { return Math.abs(value); }
    public static float wrapDegrees(float degrees) { float d = degrees % 360.0F; if (d >= 180.0F) d -= 360.0F; if (d < -180.0F) d += 360.0F; return d; }
    public static double wrapDegrees(double degrees) { double d = degrees % 360.0; if (d >= 180.0) d -= 360.0; if (d < -180.0) d += 360.0; return d; }
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }
    public static float wrapRadians(float angle) { float d = angle % ((float) Math.PI * 2.0F); if (d >= (float) Math.PI) d -= (float) Math.PI * 2.0F; if (d < -(float) Math.PI) d += (float) Math.PI * 2.0F; return d; }
    public static float rotLerpRad(float delta, float start, float end) { return start + delta * wrapRadians(end - start); }
    public static float approachDegrees(float current, float target, float step) { float d = wrapDegrees(target - current); return current + clamp(d, -step, step); }
    public static int positiveModulo(int value, int divisor) { return Math.floorMod(value, divisor); }

    public static double clampedLerp(double delta, double start, double end) {
        return delta < 0.0 ? start : delta > 1.0 ? end : start + delta * (end - start);
    }
}
