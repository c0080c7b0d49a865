/*
 * Holds the six client display switches as an immutable record and converts them to and from an
 * ordered list whose positions match KEYS. readLegacy starts from all-true defaults and overwrites
 * only the entries found in an old cfg file, then builds the record through from.
 */
package hu.belnevik.appleskin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public record AppleSettings(
        boolean tooltip,
        boolean alwaysTooltip,
        boolean saturation,
        boolean heldFood,
        boolean exhaustion,
        boolean debug
) {
    public static final List<String> KEYS = List.of(
            "show.food.values.in.tooltip",
            "show.food.values.in.tooltip.always",
            "show.saturation.hud.overlay",
            "show.food.values.hud.overlay",
            "show.food.exhaustion.hud.underlay",
            "show.food.stats.in.debug.overlay");

    public static AppleSettings packDefaults() {
        return new AppleSettings(true, true, true, true, true, true);
    }

    public boolean showTooltip(boolean shiftDown) {
        // Java binds && tighter than ||, so alwaysTooltip alone shows the tooltip, while tooltip
        // needs Shift held.
        return tooltip && shiftDown || alwaysTooltip;
    }

    public List<Boolean> values() {
        return List.of(tooltip, alwaysTooltip, saturation, heldFood, exhaustion, debug);
    }

    public static AppleSettings from(List<Boolean> values) {
        // Positions map to record components in declaration order, so the list must have exactly
        // one entry per key.
        if (values.size() != KEYS.size()) {
            throw new IllegalArgumentException("Six settings required");
        }
        return new AppleSettings(
                values.get(0), values.get(1), values.get(2),
                values.get(3), values.get(4), values.get(5));
    }

    /** Reads B:key=value entries from a legacy cfg file; missing keys keep the pack defaults. */
    public static AppleSettings readLegacy(Path file) throws IOException {
        List<Boolean> values = new ArrayList<>(packDefaults().values());
        if (!Files.exists(file)) {
            return from(values);
        }
        for (String line : Files.readAllLines(file)) {
            line = line.trim();
            if (!line.startsWith("B:")) {
                continue;
            }
            int equals = line.indexOf('=');
            if (equals < 0) {
                continue;
            }
            // For B:"show.saturation.hud.overlay"=false, the text between the prefix and '=' loses
            // its quotes and matches index 2, so that entry becomes false. A repeated key keeps
            // its last value.
            String key = line.substring(2, equals).replace("\"", "").trim();
            int index = KEYS.indexOf(key);
            if (index < 0) {
                continue;
            }
            String value = line.substring(equals + 1).trim();
            // Any value other than an exact true or false aborts the whole read instead of
            // skipping that key.
            if (!value.equals("true") && !value.equals("false")) {
                throw new IOException("Invalid boolean " + key);
            }
            values.set(index, Boolean.valueOf(value));
        }
        return from(values);
    }
}
