/*
 * Shared arithmetic for drink durations and fortune rolls, clamping each input to the limits
 * declared here.
 */
package hu.belnevik.aoa.alchemy;

public final class AlchemyBalance {
    public static final int MAX_FORTUNE_PERCENT = 10;
    public static final int MAX_DURATION_BONUS_PERCENT = 100;
    public static final int MAX_FORTUNE_SECONDS = 600;

    private AlchemyBalance() {
    }

    /**
     * E.g. a bonus of 50 gives 1.5, and 250 is capped at 100, giving 2.0.
     */
    public static float durationScale(int bonusPercent) {
        return 1.0F + Math.clamp(bonusPercent, 0, MAX_DURATION_BONUS_PERCENT) / 100.0F;
    }

    public static float durationScale(int bonusPercent, int ignored) {
        return durationScale(bonusPercent);
    }

    public static boolean fortuneSucceeds(int roll, int upgradePercent) {
        return roll >= 0 && roll < Math.clamp(upgradePercent, 0, MAX_FORTUNE_PERCENT);
    }
}
