/*
 * Small integer rules: drainAmount adds 1 and a bonus clamped to 0..3 to base, so base 2 with
 * bonus 7 gives 6; ready is an inclusive threshold test.
 */
package hu.belnevik.abyssal.forge;

public final class NativeRendingRules {

    public static int drainAmount(int base, int bonus) {
        return base + 1 + Math.clamp(bonus, 0, 3);
    }

    public static boolean ready(int value, int threshold) {
        return value >= threshold;
    }

    private NativeRendingRules() {}
}
