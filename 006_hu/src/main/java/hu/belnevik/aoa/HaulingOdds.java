/*
 * Maps a Hauling level and a roll to a loot bag tier index, or to -1.
 */
package hu.belnevik.aoa;

// Picks a loot bag tier from a single roll: unlocked tiers are tried from the
// highest down, and each tier that misses takes its chance off the roll.
final class HaulingOdds {
    static final int ROLL_SIZE = 10_000;

    // Returns 0 = epic, 1 = legendary, 2 = artifact, -1 = none.
    static int select(int level, int roll, int epicLevel, int legendaryLevel, int artifactLevel,
            int epicChance, int legendaryChance, int artifactChance) {
        // With every tier unlocked and chances of 100, 400 and 1500, a roll of 350 skips artifact,
        // becomes 250 and returns legendary.
        if (level >= artifactLevel) {
            if (roll < artifactChance) return 2;
            roll -= artifactChance;
        }
        if (level >= legendaryLevel) {
            if (roll < legendaryChance) return 1;
            roll -= legendaryChance;
        }
        return level >= epicLevel && roll < epicChance ? 0 : -1;
    }

    private HaulingOdds() {}
}
