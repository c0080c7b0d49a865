/*
 * Pure arithmetic for Dread Plague timing: damage ticks, transmitted and splash durations, and
 * hunger exhaustion.
 */
package hu.belnevik.abyssal.forge;

public final class NativeDreadPlagueRules {
    // Damage when (tick % 25) >> level is zero, i.e. on the first 2^level ticks of every 25.
    public static boolean damageTick(int tick, int level) { return (tick % 25) >> level == 0; }
    public static int transmittedDuration(int old) { return Math.max(600, old); }
    public static int splashDuration(double distanceSq, int duration) {
        // Squared distances from 32 upward, about 5.66 blocks, give 0. A squared distance of 4
        // keeps 0.75 of the duration.
        return distanceSq < 32 ? (int) ((1D - Math.sqrt(distanceSq) / 8D) * duration + 0.5D) : 0;
    }
    public static float exhaustion(int level) { return 0.025F * (level + 2); }
    private NativeDreadPlagueRules() {}
}
