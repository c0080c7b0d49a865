/*
 * Lists the skills, marks which are active, and advances a skill's level and xp by a gain, rolling
 * overflow through successive levels up to the cap of 1000, where gains are ignored.
 */
package hu.belnevik.aoa;

public final class NativeSkillState {
    public enum Skill {
        ALCHEMY, ANIMA, AUGURY, BUTCHERY, CREATION, ENGINEERING, EXPEDITION,
        EXTRACTION, FORAGING, HAULING, HUNTER, INFUSION, INNERVATION, LOGGING, RUNATION;

        public boolean active() {
            return switch (this) {
                case ALCHEMY, ANIMA, BUTCHERY, CREATION, EXPEDITION, FORAGING, HAULING,
                     HUNTER, INFUSION, INNERVATION, LOGGING -> true;
                case AUGURY, ENGINEERING, EXTRACTION, RUNATION -> false;
            };
        }
    }

    public record Progress(int level, float xp) {
        public Progress add(float amount) {
            if (level >= 1000) return this;
            float gained = Math.min(5.4413235E08F, amount),
                    needed = LegacyRules.xpForNextLevel(level) - xp;
            int levels = 0;
            // Strict test: a gain that exactly fills the level does not level up. Example: 10 of
            // 100 xp plus 95 leaves 5 carried into the next level as its xp.
            if (gained > needed) {
                gained -= needed;
                for (levels++; gained - LegacyRules.xpForNextLevel(level + levels) >= 0.0F
                        && level + levels < 1000; levels++)
                    gained -= LegacyRules.xpForNextLevel(level + levels);
            }
            return new Progress(level + levels, (levels > 0 ? 0.0F : xp) + gained);
        }
    }
}
