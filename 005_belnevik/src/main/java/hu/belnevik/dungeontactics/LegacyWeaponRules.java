/*
 * Stateless formulas and constants for the hammers and cannons, working on plain numbers and
 * angles rather than game objects.
 */
package hu.belnevik.dungeontactics;

public final class LegacyWeaponRules {
    public static final float HAMMER_DAMAGE = 15F;
    public static final float HAMMER_SPEED = -3.1F;
    public static final int HAMMER_DURABILITY = 1561;
    public static final int CANNON_DURABILITY = 1000;
    public static final int CANNON_USE_TICKS = 40;

    private LegacyWeaponRules() {
    }

    /**
     * Yaw 0 and pitch 0 give (0, 0.5, 2): twice the horizontal look direction, shrinking as the
     * pitch steepens, plus a fixed lift of 0.5.
     */
    public static double[] leap(float yaw, float pitch) {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        return new double[]{
                -Math.sin(yawRadians) * Math.cos(pitchRadians) * 2.0D,
                0.5D,
                Math.cos(yawRadians) * Math.cos(pitchRadians) * 2.0D
        };
    }

    /**
     * Equals minus twice the look vector, so looking straight down at pitch 90 launches the player
     * upward at 2.
     */
    public static double[] backfire(float yaw, float pitch) {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        return new double[]{
                Math.sin(yawRadians) * Math.cos(pitchRadians) * 2.0D,
                Math.sin(pitchRadians) * 2.0D,
                -Math.cos(yawRadians) * Math.cos(pitchRadians) * 2.0D
        };
    }

    /**
     * One tick gives power 0.2 and a charge of about 0.15; five or more ticks reach the cap of 1.
     */
    public static float coinCharge(int ticksHeld) {
        float power = ticksHeld / 5F;
        return Math.min((power * power + power * 2F) / 3F, 1F);
    }

    public static int backfireEffectStrength(double distanceSquared) {
        // Squared distance 0 gives 24/5 = 4 and 15.9 gives 18/5 = 3, so inside a radius of 4 the
        // strength is 3 or 4.
        return (int) ((4.0D - Math.sqrt(distanceSquared) / 4.0D) * 60.5D / 10.0D) / 5;
    }

    public static int coinPellets(boolean creative, boolean nugget, int amount) {
        return creative ? 64 : nugget ? amount : 9;
    }

    public static float coinDamage(int randomBonus, float randomFraction, int generatedLevels) {
        return 1 + randomBonus + randomFraction + generatedLevels / 2;
    }
}
