/*
 * Lists the skills and an immutable level-and-XP pair. Its add method rolls gained XP across the
 * thresholds from LegacyRules.xpForNextLevel and stops at level 1000.
 */
package hu.belnevik.aoa;

public final class NativeSkillState {
    public enum Skill {ALCHEMY, ANIMA, AUGURY, BUTCHERY, CREATION, ENGINEERING, EXPEDITION, EXTRACTION, FORAGING, HAULING, HUNTER, INFUSION, INNERVATION, LOGGING, RUNATION}

    public record Progress(int level, float xp) {
        public Progress add(float add) {
            if (level >= 1_000) {
                return this;
            }
            // Caps a single gain.
            float amount = Math.min(544_132_353, add);
            int levels = 0;
            float needed = LegacyRules.xpForNextLevel(level) - xp;
            // Only a strictly larger amount levels up. Example: at level 5 with xp 10, where 100
            // and 200 are needed for the next two levels, adding 400 leaves 310 at level 6, then
            // 110 at level 7.
            if (amount > needed) {
                amount -= needed;
                levels++;
                float remaining = amount - LegacyRules.xpForNextLevel(level + levels);
                while (remaining >= 0 && level + levels < 1_000) {
                    amount = remaining;
                    levels++;
                    remaining = amount - LegacyRules.xpForNextLevel(level + levels);
                }
            }
            // After a level-up the old xp is already spent inside needed, so the carried amount
            // starts from 0.
            return new Progress(level + levels, (levels > 0 ? 0 : xp) + amount);
        }
    }
}
