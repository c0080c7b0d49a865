/*
 * Decides whether a crafting grid holds exactly one banner and exactly one undecorated tower
 * shield, with empty slots allowed and nothing else, and plans how many pattern layers a shield
 * draws and where its glint goes.
 */
package hu.belnevik.spartanshields;

import java.util.List;

public final class BannerRules {
    public enum Kind { EMPTY, BANNER, TOWER, OTHER }
    public record Input(Kind kind, boolean decorated) {}

    public static boolean matches(List<Input> inputs) {
        boolean banner = false;
        boolean base = false;
        for (Input input : inputs)
            switch (input.kind()) {
                case EMPTY -> {}
                case BANNER -> {
                    if (banner) return false;
                    banner = true;
                }
                case TOWER -> {
                    // A tower shield that already has a base color or patterns, or a second tower
                    // shield, rejects the grid; the banner's own decorated flag is never checked.
                    if (input.decorated() || base) return false;
                    base = true;
                }
                case OTHER -> {
                    return false;
                }
            }
        return banner && base;
    }

    public record RenderPlan(boolean patterned, int drawnPatterns, int glintOrder) {}

    /** At most 16 pattern layers are drawn; glintOrder is -1 without a glint. */
    public static RenderPlan renderPlan(boolean baseColor, int patternCount, boolean glint) {
        if (patternCount < 0) throw new IllegalArgumentException("Negative pattern count");
        boolean patterned = baseColor || patternCount > 0;
        int drawn = Math.min(16, patternCount);
        // Example: 20 patterns with a glint draw 16 layers and put the glint at 18; a shield with
        // no base color and no patterns puts it at 0.
        return new RenderPlan(patterned, drawn, glint ? (patterned ? drawn + 2 : 0) : -1);
    }

    private BannerRules() {}
}
