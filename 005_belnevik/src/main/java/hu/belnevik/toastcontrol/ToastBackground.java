/*
 * Adjusts the colour of vanilla toast background sprites to match the transparency settings and
 * leaves every other sprite unchanged.
 */
package hu.belnevik.toastcontrol;

import java.util.Set;

public final class ToastBackground {
    private static final Set<String> TYPES = Set.of("advancement", "recipe", "system", "tutorial");
    private static final Set<String> ICONS = Set.of("movement_keys", "mouse", "tree", "recipe_book", "wooden_planks");

    public static int color(String namespace, String path, ToastSettings settings, int color) {
        if (!namespace.equals("minecraft") || !path.startsWith("toast/")) return color;
        // Strips the six-character prefix, so toast/advancement yields advancement.
        String type = path.substring(6);
        boolean background = TYPES.contains(type);

        // Full transparency clears alpha for the toast types only, and icon sprites keep their
        // colour in that mode.
        if (background && settings.transparent()) return color & 0x00FFFFFF;
        // Scale the alpha channel to 179/255
        if (!settings.transparent() && settings.translucent() && (background || ICONS.contains(type)))
            return (color >>> 24) * 179 / 255 << 24 | color & 0x00FFFFFF;

        return color;
    }

    private ToastBackground() {}
}
