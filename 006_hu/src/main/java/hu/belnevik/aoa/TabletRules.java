/*
 * Holds the numbers and sums behind soul tablets: each kind's placement cost, soul drain, required
 * anima level and effect radius. It also has helpers that add to, cap and take from a soul pool.
 */
package hu.belnevik.aoa;

import java.util.Locale;

public final class TabletRules {
    private TabletRules() {
    }

    public enum Kind {
        AGILITY(15f, 0.168f, 17, 15),
        AWARENESS(7.5f, 0.091f, 23, 20),
        BREEDING(75f, 0.51f, 29, 15),
        CLEANSING(30f, 0.16f, 16, 7),
        DISTORTION(45f, 0.293f, 64, 10),
        ENERGY(19.5f, 0.3216f, 37, 12),
        GRAVITY(27f, 0.3217f, 11, 14),
        OXYGEN(7.5f, 0.09f, 6, 11),
        PRESSURE(37.5f, 0.302f, 71, 10),
        PROFICIENCY(60f, 0.143f, 56, 14),
        RESISTANCE(33f, 0.307f, 45, 16),
        SANCTITY(67.5f, 0.268f, 77, 9),
        SATIATION(43.5f, 0.1525f, 3, 25),
        SIGHT(52.5f, 0.079f, 1, 23),
        STRENGTH(47f, 0.297f, 85, 10),
        UNTIRING(90f, 0.127f, 97, 20),
        VITALITY(54f, 0.283f, 91, 13);

        /**
         * Base placement cost, drain per tick, minimum anima level, and how far in blocks the area
         * reaches.
         */
        public final float placement;
        public final float drain;
        public final int level;
        public final int radius;

        Kind(float placement, float drain, int level, int radius) {
            this.placement = placement;
            this.drain = drain;
            this.level = level;
            this.radius = radius;
        }

        public String id() {
            // Gives the registry name, for example AGILITY becomes "agility_tablet".
            return name().toLowerCase(Locale.ROOT) + "_tablet";
        }

        public float placementCost(int anima, boolean fullArmor) {
            // Each anima level above 1 cuts 0.5%, and full armor halves the cost; placement 30 at
            // anima 101 costs 30 × 0.5 = 15.
            return placement * (1f - (anima - 1) / 200f) * (fullArmor ? 0.5f : 1f);
        }

        public float fiveTickDrain(boolean fullArmor) {
            // AGILITY: 0.168 × 5 = 0.84 per charge, or 0.42 with full armor.
            return drain * 5f * (fullArmor ? 0.5f : 1f);
        }
    }

    public static float regenerate(float current, float amount) {
        // Caps the result at 200.
        return Math.min(current + amount, 200f);
    }

    public record Consumption(boolean success, float remaining) {
    }

    /**
     * Current 5 and amount 8 fails and keeps 5. With overdraft allowed it empties to 0 and still
     * reports failure, as it also does when current equals amount; current 10 and amount 8
     * succeeds and leaves 2.
     */
    public static Consumption consume(float current, float amount, boolean allowOverdraft) {
        if (current < amount && !allowOverdraft) {
            return new Consumption(false, current);
        }
        return new Consumption(!allowOverdraft || current > amount, Math.max(current - amount, 0f));
    }

    public static float butcheryRegen(int butchery) {
        // Upper bounds are inclusive: 19 gives 0.05, 45 gives 0.15, and anything above 94 gives
        // 0.30.
        return butchery <= 19 ? 0.05f
                : butchery <= 39 ? 0.10f
                : butchery <= 59 ? 0.15f
                : butchery <= 79 ? 0.20f
                : butchery <= 94 ? 0.25f
                : 0.30f;
    }
}
