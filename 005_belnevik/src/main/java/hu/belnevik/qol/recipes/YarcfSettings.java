/*
 * Holds the client options for the recipe cycle button as an immutable record. It can be built
 * from a name-to-value map, exported back to a map with the same names, or parsed from a legacy
 * text config file. readLegacy collects typed entries into a map and hands it to fromValues, so
 * missing or mistyped options fall back to their defaults. The blacklist is kept as an immutable
 * list of container class names.
 */
package hu.belnevik.qol.recipes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record YarcfSettings(
        boolean cycleButton,
        boolean customDetection,
        int offsetX,
        int offsetY,
        boolean conflictsOnly,
        boolean switchKey,
        boolean creativeCraft,
        boolean furnaceTracking,
        boolean cornerText,
        List<String> blacklist
) {
    public YarcfSettings {
        // Copying makes the blacklist immutable. A null list or a null entry throws here.
        blacklist = List.copyOf(blacklist);
    }

    /**
     * These container class names are used whenever no blacklist is supplied.
     */
    public static final List<String> ORIGINAL_BLACKLIST = List.of(
            "net.blay09.mods.cookingforblockheads.container.ContainerRecipeBook",
            "morph.avaritia.container.ContainerExtremeCrafting",
            "slimeknights.tconstruct.tools.common.inventory.ContainerPartBuilder",
            "slimeknights.tconstruct.tools.common.inventory.ContainerStencilTable",
            "jds.bibliocraft.containers.ContainerDiscRack");

    public static YarcfSettings defaults() {
        // The cycle button and custom detection are on, the offsets are zero, every other flag is
        // off, and the default blacklist applies.
        return new YarcfSettings(true, true, 0, 0, false, false, false, false, false, ORIGINAL_BLACKLIST);
    }

    /**
     * Each option is looked up by its display name, and a missing or wrongly typed value keeps the
     * default. A Double 5.7 for the horizontal offset becomes 5 through intValue. Any list is
     * accepted as the blacklist, with every element turned into text, so a null element becomes
     * "null".
     */
    public static YarcfSettings fromValues(Map<String, ?> values) {
        YarcfSettings defaults = defaults();
        return new YarcfSettings(
                bool(values, "Enable Cycle Button", defaults.cycleButton),
                bool(values, "Enable Custom Crafting Detection", defaults.customDetection),
                integer(values, "Cycle Button Horizontal Offset", 0),
                integer(values, "Cycle Button Vertical Offset", 0),
                bool(values, "Limit Button To Conflict", false),
                bool(values, "Enable Switch Key", false),
                bool(values, "Enable Craft In Creative Inventory", false),
                bool(values, "Enable Furnace Recipes Tracking", false),
                bool(values, "Render Text Tooltip", false),
                values.get("Black List Crafting Container") instanceof List<?> list
                        ? list.stream().map(String::valueOf).toList() : ORIGINAL_BLACKLIST);
    }

    private static boolean bool(Map<String, ?> values, String key, boolean fallback) {
        // Only real Boolean values count, so the string "true" falls back to the default.
        return values.get(key) instanceof Boolean value ? value : fallback;
    }

    private static int integer(Map<String, ?> values, String key, int fallback) {
        return values.get(key) instanceof Number number ? number.intValue() : fallback;
    }

    /**
     * Uses the same names fromValues reads, so passing the result back recreates these settings.
     * Insertion order is kept and the map cannot be modified.
     */
    public Map<String, Object> values() {
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        values.put("Enable Cycle Button", cycleButton);
        values.put("Enable Custom Crafting Detection", customDetection);
        values.put("Cycle Button Horizontal Offset", offsetX);
        values.put("Cycle Button Vertical Offset", offsetY);
        values.put("Limit Button To Conflict", conflictsOnly);
        values.put("Enable Switch Key", switchKey);
        values.put("Enable Craft In Creative Inventory", creativeCraft);
        values.put("Enable Furnace Recipes Tracking", furnaceTracking);
        values.put("Render Text Tooltip", cornerText);
        values.put("Black List Crafting Container", blacklist);
        return Collections.unmodifiableMap(values);
    }

    public static YarcfSettings readLegacy(Path path) throws IOException {
        // A missing file is not an error and simply yields the defaults.
        if (!Files.isRegularFile(path)) {
            return defaults();
        }
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        // Legacy entries look like B:"Name"=value or I:"Name"=value; the blacklist spans lines up to ">"
        Pattern setting = Pattern.compile("\\s*([BI]):\"([^\"]+)\"=(.*)");
        // Set to true while reading lines inside the multi-line blacklist block.
        boolean blacklist = false;
        ArrayList<String> entries = new ArrayList<>();
        for (String line : Files.readAllLines(path)) {
            if (!blacklist) {
                // The block opener must match exactly after stripping whitespace. Lines that match
                // neither this opener nor the setting pattern are ignored.
                if (line.strip().equals("S:\"Black List Crafting Container\" <")) {
                    blacklist = true;
                    continue;
                }
                Matcher matcher = setting.matcher(line);
                if (matcher.matches()) {
                    String value = matcher.group(3).strip();
                    if (matcher.group(1).equals("B")) {
                        // Only lowercase true or false is accepted, anything else throws
                        // IOException.
                        if (!value.equals("true") && !value.equals("false")) {
                            throw new IOException("Invalid legacy boolean " + matcher.group(2));
                        }
                        values.put(matcher.group(2), Boolean.parseBoolean(value));
                    } else {
                        // A non-numeric integer value throws NumberFormatException here rather
                        // than IOException.
                        values.put(matcher.group(2), Integer.parseInt(value));
                    }
                }
            } else if (line.strip().equals(">")) {
                blacklist = false;
                values.put("Black List Crafting Container", List.copyOf(entries));
            } else if (!line.isBlank() && !line.stripLeading().startsWith("#")) {
                entries.add(line.strip());
            }
        }
        if (blacklist) {
            // Reaching the end of the file inside the block is treated as a corrupt file.
            throw new IOException("Unterminated original container blacklist");
        }
        // Going through fromValues means unknown names are ignored and absent ones get defaults.
        return fromValues(values);
    }
}
