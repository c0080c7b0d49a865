/*
 * Holds fixed tuning numbers for AoA weapons and skills: the per-shot stats read by
 * LegacyProjectile and LegacyWeapon, plus pure functions for plant anima rolls, skill XP curves
 * and projectile expiry.
 */
package hu.belnevik.aoa;

/** Quantitative rules for AoA weapons and skills. */
public final class LegacyRules {
    public static final int GARDENER_DURABILITY = 630;
    public static final float GRENADE_POWER = 1.5f;

    private LegacyRules() {}

    public enum Shot {
        /**
         * Arguments are damage, cooldown in ticks, speed, gravity and lifespan in ticks; grenades
         * deal no direct damage and seed darts fly without gravity.
         */
        CHAKRAM(4, 7, 3, 0.05f, 60),
        SLICE_STAR(4.5f, 7, 3, 0.05f, 60),
        GRENADE(0, 10, 1.5f, 0.075f, 60),
        SEED_DART(7, 12, 3, 0, 120);

        public final float damage, speed, gravity;
        public final int cooldown, lifespan;
        Shot(float damage, int cooldown, float speed, float gravity, int lifespan) {
            this.damage = damage; this.cooldown = cooldown; this.speed = speed;
            this.gravity = gravity; this.lifespan = lifespan;
        }
    }

    public enum Plant { IMMATURE_CROP, MATURE_CROP, LEAVES, FLOWER_OR_VINE, OTHER }

    public static int animaRollBound(Plant plant) {
        return switch (plant) {
            case IMMATURE_CROP, OTHER -> 0;
            case MATURE_CROP -> 6;
            case LEAVES -> 35;
            case FLOWER_OR_VINE -> 8;
        };
    }

    public static boolean gardenerEligible(Plant plant, boolean grown, boolean outdoors) {
        return outdoors && grown && plant == Plant.MATURE_CROP;
    }

    public static int animaDenominator(int level) {
        if (level <= 4) return 4;
        if (level <= 14) return 8;
        if (level <= 29) return 30;
        if (level <= 44) return 60;
        if (level <= 59) return 85;
        if (level <= 74) return 112;
        if (level <= 89) return 180;
        if (level <= 94) return 220;
        return 280;
    }

    public static float xpForNextLevel(int level) {
        // Up to level 100 the curve is 50 * 1.1^level, so level 10 needs about 129.7. Levels 101
        // to 999 add (level - 10)^2.5 / 100 to 630000, and level 1000 or more returns 0.
        if (level <= 100) return (float) (50 * Math.pow(1.1, level));
        if (level >= 1000) return 0;
        return 630_000 + (float) (Math.pow(Math.min(level, 999) - 10, 2.5) / 100);
    }

    public static float animaPickupXp(int total) {
        // Uses integer division by the level-based denominator; a total of 20 uses denominator 30
        // and gives xpForNextLevel(0), which is 50.
        return xpForNextLevel(total / animaDenominator(total));
    }

    public static boolean expired(int age, int lifespan) { return age > lifespan; }

    public static double gardenerHolster() {
        return 0.8 + 0.17 * Math.min(0.21212121212121215, 0.85);
    }
}
