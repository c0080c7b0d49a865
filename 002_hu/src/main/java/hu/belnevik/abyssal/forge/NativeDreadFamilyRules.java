/*
 * Holds the data and pure decision rules for the dread family: per-kind stats and flags, and the
 * thresholds the mob class uses for attack mode, merging, breeding and reach. The methods take
 * plain numbers and have no state, so each rule can be checked without a world.
 */
package hu.belnevik.abyssal.forge;

public final class NativeDreadFamilyRules {
    public enum Kind {
        DREADLING("dreadling", 0.8f, 1.5f, 30.0, 6.0, 0.7, 0.0),
        SPAWN("dreadspawn", 0.6f, 0.6f, 20.0, 6.0, 0.3, 0.0),
        GOLEM("dreadgolem", 0.6f, 1.8f, 20.0, 4.0, 0.7, 0.0),
        GREATER("greaterdreadspawn", 1.2f, 1.2f, 100.0, 12.0, 0.4, 0.2),
        BEAST("lesserdreadbeast", 1.8f, 1.8f, 300.0, 18.0, 0.35, 0.4);

        /**
         * health, damage, speed and knockback feed the attribute builder, and hardcore mode
         * doubles health and damage.
         */
        public final String id; public final float width, height; public final double health, damage, speed, knockback;
        Kind(final String id, final float width, final float height, final double health, final double damage, final double speed, final double knockback) { this.id = id; this.width = width; this.height = height; this.health = health; this.damage = damage; this.speed = speed; this.knockback = knockback; }
        public boolean climbing() { return this == SPAWN || this == GREATER || this == BEAST; }
        public boolean ranged() { return this == GREATER || this == BEAST; }
        public double hardcoreExtra() { return ranged() ? 3.0 : 1.5; }
        /**
         * The switch covers every constant, so adding a kind without a case fails to compile.
         */
        public String loot() { return switch (this) { case DREADLING -> "dreadling"; case SPAWN -> "dread_spawn"; case GREATER -> "greater_dread_spawn"; case BEAST -> "lesser_dreadbeast"; case GOLEM -> "dreaded_abyssalnite_golem"; }; }
    }

    /**
     * Chooses ranged attacks beyond a squared distance of 15 (about 3.9 blocks), against ghasts,
     * or when the target stands more than 4 blocks higher.
     */
    public static boolean ranged(final double distanceSquared, final boolean ghast, final double targetY, final double selfY) { return distanceSquared > 15.0 || ghast || targetY > selfY + 4.0; }
    public static boolean mergeSmall(final int small, final int greater) { return small >= 5 && greater < 10; }
    public static boolean mergeGreater(final int greater, final int beast) { return greater >= 5 && beast < 4; }
    /**
     * Example: a BEAST at age 800 with 19 spawns nearby gives birth, while 20 spawns blocks it.
     */
    public static boolean smallBirth(final Kind kind, final int age, final int small) { return small < 20 && ((kind == Kind.GREATER && age % 2000 == 0) || (kind == Kind.BEAST && age % 400 == 0)); }
    public static boolean greaterBirth(final Kind kind, final int age, final int greater) { return kind == Kind.BEAST && age % 10000 == 0 && greater < 10; }
    /**
     * Requires the projectile to be older than 5 ticks, so it cannot hit right at launch.
     */
    public static boolean slugHit(final int age, final boolean sight, final boolean block) { return age > 5 && sight && !block; }
    /**
     * The target width is added without squaring.
     */
    public static double meleeReachSquared(final float selfWidth, final float targetWidth) { return selfWidth * 2.0f * selfWidth * 2.0f + targetWidth; }
    private NativeDreadFamilyRules() { }
}
