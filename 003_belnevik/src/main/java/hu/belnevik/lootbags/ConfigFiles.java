/*
 * Builds, loads and checks the lootbags JSON configuration. read() either parses an existing
 * lootbags.json or starts from defaults(), folds in the two legacy .cfg files from the parent
 * directory, and writes the result back. Every path ends in parse(), which overlays a patch onto a
 * fresh defaults() tree and then runs validate(). validate() enforces types, ranges and fixed
 * values, and hands single values to integer(), selector() and whitelist(). Bags are matched
 * against BagDefinition.ALL, so a config can change the fields of existing bags but can never add
 * or remove a bag.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

final class ConfigFiles {
    /**
     * defaults() writes these settings as true, and validate() rejects any config that sets one of
     * them to false, so a config may restate them but never turn them off.
     */
    static final Set<String> FIXED_TRUE = Set.of(
            "Prevent Merging Opened Bags", "Pipe Dupe Fix", "Limit bag drop to one bag per death");

    /**
     * Builds a new tree on every call, so callers may change the result freely. parse() relies on
     * this by patching its return value, and validate() calls it again to learn the expected type
     * of each setting. Bags are deep copies of each definition's original(), so edits never reach
     * BagDefinition.ALL.
     */
    static JsonObject defaults() {
        var root = new JsonObject();
        // parse() accepts only schema 2, so this value must match the check there.
        root.addProperty("schema", 2);
        var s = new JsonObject();
        s.addProperty("Bag Opener Cooldown", 200);
        s.addProperty("Maximum Rerolls Allowed", 50);
        s.addProperty("1 Weighting Resolution", 1000);
        s.addProperty("Valid Kill Methods", "Player");
        s.addProperty("Bag ID used in Recycler", 0);
        s.addProperty("Total Loot Value to Create a New Bag", 1500);
        s.addProperty("Value Formula Multiplier", 0.75D);
        s.addProperty("Stackable Formula Divider", 10D);
        s.addProperty("Non-Stackable Formula Divider", 2D);
        for (var k : List.of("Show Secret Bags", "Debug Mode", "Verbose Mode",
                "Disable Enchantment Reduction", "Disable Opener Recipe",
                "Disable Recycler Recipe", "Disable Storage Recipe")) {
            s.addProperty(k, false);
        }
        // Set.of has no fixed iteration order, so these three keys may appear in any order in a
        // written file.
        for (var k : FIXED_TRUE) s.addProperty(k, true);
        s.addProperty("Show Stored Bag Count", true);
        for (var k : List.of("Global Blacklist", "Global Whitelist",
                "Item Blacklist", "Item Whitelist")) {
            s.add(k, new JsonArray());
        }
        var hooks = new JsonArray();
        // Each short name gets the prefix below; for example "igloo_chest" becomes
        // "minecraft:chests/igloo_chest", which passes the identifier pattern that validate()
        // checks.
        for (var hook : List.of("simple_dungeon", "abandoned_mineshaft", "desert_pyramid",
                "jungle_temple", "jungle_temple_dispenser", "stronghold_corridor",
                "stronghold_crossing", "stronghold_library", "village/village_weaponsmith",
                "end_city_treasure", "nether_bridge", "igloo_chest")) {
            hooks.add("minecraft:chests/" + hook);
        }
        s.add("ChestGenHooks Dropped", hooks);
        root.add("settings", s);
        var bags = new JsonArray();
        BagDefinition.ALL.forEach(definition -> bags.add(definition.original().deepCopy()));
        root.add("bags", bags);
        return root;
    }

    /**
     * Treats the text as a patch over defaults(). Only keys that already exist in the defaults may
     * be set, and each patched value replaces the default as a whole instead of merging with it,
     * so a list in the patch overwrites the default list. Unknown root keys, a missing or wrong
     * schema, unknown settings, unknown bag fields and duplicate or unregistered bag ids all throw
     * IllegalArgumentException.
     */
    static JsonObject parse(String text) {
        var patch = JsonParser.parseString(text).getAsJsonObject();
        for (var key : patch.keySet()) {
            if (!Set.of("schema", "settings", "bags").contains(key)) {
                throw new IllegalArgumentException("Unknown root key: " + key);
            }
        }
        // The range 2..2 requires an exact integer equal to 2. A value of 2.0 passes, 2.5 fails as
        // an inexact integer, and 3 fails the range check.
        if (!patch.has("schema") || integer(patch, "schema", 2, 2) != 2) {
            throw new IllegalArgumentException("Expected lootbags schema 2");
        }
        var out = defaults();
        if (patch.has("settings")) {
            var settings = patch.getAsJsonObject("settings");
            var target = out.getAsJsonObject("settings");
            for (var e : settings.entrySet()) {
                if (!target.has(e.getKey())) {
                    throw new IllegalArgumentException("Unknown setting: " + e.getKey());
                }
                // deepCopy keeps the returned tree independent of the parsed patch.
                target.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        if (patch.has("bags")) {
            // Indexes the default bags by id. The map values are the same objects held in out's
            // bags array, so writing into them edits out directly, and the output keeps registry
            // order whatever order the patch uses.
            var byId = new LinkedHashMap<String, JsonObject>();
            out.getAsJsonArray("bags").forEach(element ->
                    byId.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject()));
            var seen = new HashSet<String>();
            for (var element : patch.getAsJsonArray("bags")) {
                var object = element.getAsJsonObject();
                var id = object.get("id").getAsString();
                // seen.add returns false for a repeat, so listing one id twice fails the same way
                // as an id that is not in the registry.
                if (!seen.add(id) || !byId.containsKey(id)) {
                    throw new IllegalArgumentException("Duplicate or unregistered bag id: " + id);
                }
                var target = byId.get(id);
                for (var e : object.entrySet()) {
                    // BLACKLISTRECYCLER and enabled may be added even when the default bag object
                    // lacks them; any other new field is rejected.
                    if (!target.has(e.getKey()) && !Set.of("BLACKLISTRECYCLER", "enabled").contains(e.getKey())) {
                        throw new IllegalArgumentException("Unknown bag field: " + e.getKey());
                    }
                    target.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
        // The check runs on the merged tree, so default values and patched values are judged
        // together.
        validate(out);
        return out;
    }

    /**
     * Checks a complete merged tree and throws IllegalArgumentException at the first rule it finds
     * broken; it changes nothing. Lookups assume every default setting and bag field is present,
     * which parse() ensures by starting from defaults().
     */
    static void validate(JsonObject root) {
        var settings = root.getAsJsonObject("settings");
        var defaults = defaults().getAsJsonObject("settings");
        // The defaults decide the type check. List settings must stay JSON arrays, and boolean
        // settings must stay JSON booleans, so the string "true" is rejected. Numeric and string
        // settings are checked by the explicit calls below.
        for (var e : defaults.entrySet()) {
            var value = settings.get(e.getKey());
            if (e.getValue().isJsonArray()) {
                if (!value.isJsonArray()) throw new IllegalArgumentException("Expected list: " + e.getKey());
            } else if (e.getValue().getAsJsonPrimitive().isBoolean()
                    && (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean())) {
                throw new IllegalArgumentException("Expected boolean: " + e.getKey());
            }
        }
        for (var key : List.of("Global Blacklist", "Item Blacklist")) {
            // Each entry must be namespace[:item[:0]]; for example "minecraft:stone:0" passes and
            // "minecraft:stone:3" fails.
            for (var value : settings.getAsJsonArray(key)) selector(value.getAsString());
        }
        for (var value : settings.getAsJsonArray("Global Whitelist")) whitelist(value);
        integer(settings, "Bag Opener Cooldown", 0, 72000);
        integer(settings, "Maximum Rerolls Allowed", 1, 256);
        // Kept as the upper bound for each bag's spawn weights checked further down.
        int weightResolution = integer(settings, "1 Weighting Resolution", 1, 1_000_000);
        if (!Set.of("All", "Player", "Real").contains(settings.get("Valid Kill Methods").getAsString())) {
            throw new IllegalArgumentException("Valid Kill Methods: All, Player or Real required");
        }
        // Both ranges hold a single value, so these two settings are fixed at 0 and 1500.
        integer(settings, "Bag ID used in Recycler", 0, 0);
        integer(settings, "Total Loot Value to Create a New Bag", 1500, 1500);
        for (var key : FIXED_TRUE) {
            if (!settings.get(key).getAsBoolean()) {
                throw new IllegalArgumentException("Pack policy requires " + key + "=true");
            }
        }
        if (settings.get("Bag ID used in Recycler").getAsInt() != 0
                || settings.get("Total Loot Value to Create a New Bag").getAsInt() != 1500) {
            throw new IllegalArgumentException("Reviewed economy requires Common recycler output at 1500 credit");
        }
        for (var key : List.of("Value Formula Multiplier",
                "Stackable Formula Divider", "Non-Stackable Formula Divider")) {
            // isFinite rejects NaN and infinities, and the range (0, 1000000] rejects zero and
            // negative values.
            double value = settings.get(key).getAsDouble();
            if (!Double.isFinite(value) || value <= 0 || value > 1_000_000) {
                throw new IllegalArgumentException("Invalid recycler formula: " + key);
            }
        }
        for (var key : List.of("Global Blacklist", "Global Whitelist",
                "Item Blacklist", "Item Whitelist", "ChestGenHooks Dropped")) {
            // Each of these lists is capped at 4096 entries.
            if (settings.getAsJsonArray(key).size() > 4096) throw new IllegalArgumentException("Too many entries: " + key);
        }
        for (var hook : settings.getAsJsonArray("ChestGenHooks Dropped")) {
            // For example "minecraft:chests/igloo_chest" matches, while a value with uppercase
            // letters or no colon fails.
            if (!hook.getAsString().matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) {
                throw new IllegalArgumentException("Invalid loot source identifier");
            }
        }
        for (var generalEntry : settings.getAsJsonArray("Global Whitelist")) {
            // Entries are either strings or native objects, and for an object the id comes from
            // stack.id. whitelist() has already accepted every entry at the earlier loop, so an
            // object entry is known to hold a stack object.
            String stackId = generalEntry.isJsonPrimitive()
                    ? generalEntry.getAsString()
                    : generalEntry.getAsJsonObject().getAsJsonObject("stack").get("id").getAsString();
            if (stackId.startsWith("lootbags:")) {
                throw new IllegalArgumentException("General loot cannot generate LootBags registry items");
            }
        }
        for (var entry : settings.getAsJsonArray("Item Whitelist")) {
            // Requires exactly four parts. For example "minecraft:stone:0:5" passes with metadata
            // 0 and weight 5. A non-numeric third or fourth part throws NumberFormatException,
            // which is itself an IllegalArgumentException.
            String[] p = entry.getAsString().split(":");
            if (p.length != 4 || Integer.parseInt(p[2]) != 0 || Integer.parseInt(p[3]) <= 0) {
                throw new IllegalArgumentException("Recycler whitelist requires namespace:item:0:positive_weight; custom components remain protected");
            }
        }
        for (var element : root.getAsJsonArray("bags")) {
            var bag = element.getAsJsonObject();
            // Every bag in a tree built by parse() came from defaults(), so a matching definition
            // is expected; orElseThrow fires only if a tree from elsewhere holds an unknown id.
            var registry = BagDefinition.ALL.stream()
                    .filter(candidate -> candidate.id().equals(bag.get("id").getAsString()))
                    .findFirst().orElseThrow();
            // legacy_id, legacy_name, BAGCOLOR and BAGVALUE must equal the registry originals.
            // They act as identity fields that a patch may restate but not change.
            if (bag.get("legacy_id").getAsInt() != registry.legacyId()
                    || !bag.get("legacy_name").getAsString().equals(registry.original().get("legacy_name").getAsString())) {
                throw new IllegalArgumentException("Registry identity cannot change: " + registry.id());
            }
            // Objects.equals compares JsonElements by structure, and it also treats two missing
            // colors as equal.
            if (!Objects.equals(bag.get("BAGCOLOR"), registry.original().get("BAGCOLOR"))) {
                throw new IllegalArgumentException("Custom bag tint needs an item-model resource pack; refusing an ignored color change: " + registry.id());
            }
            if (!bag.get("BAGVALUE").getAsString().equals(registry.original().get("BAGVALUE").getAsString())) {
                throw new IllegalArgumentException("Pack policy fixes storage conversion values: " + registry.id());
            }
            // MINIMUMITEMS must be in 0..5, and its value becomes the lower bound for
            // MAXIMUMITEMS, so a minimum of 3 with a maximum of 2 fails.
            int min = integer(bag, "MINIMUMITEMS", 0, 5);
            int max = integer(bag, "MAXIMUMITEMS", min, 5);
            for (var key : List.of("MOB", "PASSIVE", "PLAYER", "BOSS")) {
                // Checks MOBSPAWNWEIGHT, PASSIVESPAWNWEIGHT, PLAYERSPAWNWEIGHT and BOSSSPAWNWEIGHT
                // against 0..weightResolution. With a resolution of 1000, a weight of 1001 fails.
                integer(bag, key + "SPAWNWEIGHT", 0, weightResolution);
            }
            if (!Set.of("none", "item", "metadata", "fixed").contains(bag.get("PREVENTITEMREPEATS").getAsString())) {
                throw new IllegalArgumentException("Unknown repeat rule");
            }
            for (var key : List.of("whitelist", "blacklist", "entities")) {
                if (bag.getAsJsonArray(key).size() > 4096) {
                    throw new IllegalArgumentException("Too many bag entries");
                }
            }
            // Bags with legacy id 12 or 13 may yield at most one item per opening.
            if ((registry.legacyId() == 12 || registry.legacyId() == 13) && max > 1) {
                throw new IllegalArgumentException("Retry bags must preserve one-output opening");
            }
            for (var key : List.of("ISSECRET", "USEGENERALLOOTSOURCES", "EXCLUDEENTITIES",
                    "BLACKLISTRECYCLER", "enabled")) {
                // Values are compared as strings, so both a JSON boolean true and the string
                // "true" pass. The legacy import stores these flags as strings.
                if (bag.has(key) && !Set.of("true", "false").contains(bag.get(key).getAsString())) {
                    throw new IllegalArgumentException("Expected true/false: " + key);
                }
            }
            // An absent weight counts as -1, and -1 is explicitly allowed. The order check applies
            // only when both weights are non-negative, so 10 and 5 fails while -1 and 5 passes.
            int genericMin = bag.has("MINIMUMGENERALLOOTWEIGHT") ? integer(bag, "MINIMUMGENERALLOOTWEIGHT", -1, Integer.MAX_VALUE) : -1;
            int genericMax = bag.has("MAXIMUMGENERALLOOTWEIGHT") ? integer(bag, "MAXIMUMGENERALLOOTWEIGHT", -1, Integer.MAX_VALUE) : -1;
            if (genericMin >= 0 && genericMax >= 0 && genericMax < genericMin) {
                throw new IllegalArgumentException("Reversed loot weight range");
            }
            for (var key : List.of("BAGTEXTCOLOR", "BAGTEXTUNOPENED", "BAGTEXTOPENED", "BAGTEXTSHIFT")) {
                // Each text key must hold an array of strings, each at most 4096 characters long.
                for (var line : bag.getAsJsonArray(key)) {
                    if (!line.isJsonPrimitive() || !line.getAsJsonPrimitive().isString()
                            || line.getAsString().length() > 4096) {
                        throw new IllegalArgumentException("Invalid bag text: " + key);
                    }
                }
            }
            for (var value : bag.getAsJsonArray("blacklist")) selector(value.getAsString());
            for (var value : bag.getAsJsonArray("entities")) {
                if (!value.getAsString().startsWith("$INTERNALNAME:")
                        && !value.getAsString().startsWith("$VISIBLENAME:")) {
                    throw new IllegalArgumentException("Expected entity name selector");
                }
            }
            // whitelist() checks the format first; the link and NBT checks that follow apply only
            // to string entries.
            for (var entry : bag.getAsJsonArray("whitelist")) {
                whitelist(entry);
                if (!entry.isJsonPrimitive()) continue;
                String value = entry.getAsString();
                if (value.startsWith("lootbags:")) {
                    // A bag link looks like lootbags:itemlootbag:<legacyId>:<min>:<max>:<weight>.
                    // After splitting, linked[2] is the target bag's legacy id and linked[3] and
                    // linked[4] are min and max.
                    if (!value.startsWith("lootbags:itemlootbag:")) {
                        throw new IllegalArgumentException("Bag links require the reviewed original retry graph");
                    }
                    String[] linked = value.split(":");
                    // If no bag has the linked legacy id, orElseThrow throws
                    // NoSuchElementException instead of IllegalArgumentException.
                    var nested = BagDefinition.ALL.stream()
                            .filter(candidate -> candidate.legacyId() == Integer.parseInt(linked[2]))
                            .findFirst().orElseThrow();
                    // A link is kept only if this bag's registry whitelist already links to the
                    // same target bag, the target's insert() is not positive, and both min and max
                    // are 1.
                    if (!registry.whitelist().stream().anyMatch(first -> first.startsWith("lootbags:itemlootbag:" + nested.legacyId() + ":"))
                            || nested.insert() > 0 || Integer.parseInt(linked[3]) != 1
                            || Integer.parseInt(linked[4]) != 1) {
                        throw new IllegalArgumentException("Bag links must preserve the reviewed one-output retry graph");
                    }
                }
                // A string with more than six parts carries NBT. Only bed and spawn egg entries
                // may do so, and whitelist() above has already required a seven-part string to
                // match a registry entry exactly.
                if (value.split(":").length > 6 && !value.startsWith("minecraft:bed:")
                        && !value.startsWith("minecraft:spawn_egg:")) {
                    throw new IllegalArgumentException("Legacy arbitrary NBT requires a native {stack:{id,components},weight,min,max} entry; refusing lossy conversion");
                }
            }
        }
    }

    /**
     * Reads key as an exact int within min..max inclusive, and the key must be present. A value of
     * 5.0 reads as 5, while 5.5 or a value outside int range raises ArithmeticException, which is
     * reported as an inexact integer.
     */
    static int integer(JsonObject object, String key, int min, int max) {
        try {
            int value = object.get(key).getAsBigDecimal().intValueExact();
            if (value < min || value > max) throw new IllegalArgumentException(key + " must be in " + min + ".." + max);
            return value;
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Expected exact integer: " + key, e);
        }
    }

    static void selector(String value) {
        // The limit of -1 keeps trailing empty parts, so "minecraft:" yields an empty item part
        // and fails the pattern. "minecraft" alone passes as a selector for a whole namespace, and
        // "minecraft:wool:14" fails because the third part must be "0".
        var p = value.split(":", -1);
        if (p.length < 1 || p.length > 3 || !p[0].matches("[a-z0-9_.-]+")
                || p.length > 1 && !p[1].matches("[a-z0-9_./-]+")
                || p.length == 3 && !p[2].equals("0")) {
            throw new IllegalArgumentException(
                    "Selector requires namespace[:item[:0]]; nonzero legacy metadata needs a modern item identifier");
        }
    }

    /**
     * Accepts either a native object with only the keys stack, weight, min, max and modifier, or a
     * legacy colon-separated string. Any modifier is passed to LootCatalog.whitelistModifier for
     * checking.
     */
    static void whitelist(JsonElement element) {
        if (!element.isJsonPrimitive()) {
            var object = element.getAsJsonObject();
            for (var key : object.keySet()) {
                if (!Set.of("stack", "weight", "min", "max", "modifier").contains(key)) {
                    throw new IllegalArgumentException("Unknown native whitelist key: " + key);
                }
            }
            if (object.has("stack") && object.get("stack").isJsonObject()) {
                if (object.has("modifier")) {
                    LootCatalog.whitelistModifier(object.get("modifier"));
                }
                // weight is required and must be at least 1. min defaults to 1 when absent, and
                // max is checked against the resulting min, so min 4 with max 2 fails.
                integer(object, "weight", 1, Integer.MAX_VALUE);
                int min = object.has("min") ? integer(object, "min", 1, 64) : 1;
                if (object.has("max")) integer(object, "max", min, 64);
            } else throw new IllegalArgumentException("Expected full native stack object");
            return;
        }
        String value = element.getAsString();
        // For example "minecraft:stone:0:1:3:10" gives metadata 0, min 1, max 3 and weight 10, and
        // passes. A non-numeric count part throws NumberFormatException.
        String[] p = value.split(":", 7);
        if (p.length < 6 || p.length > 7 || !p[0].matches("[a-z0-9_.-]+")
                || !p[1].matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Expected namespace:item:metadata:min:max:weight[:known_original_nbt]");
        }
        int meta = Integer.parseInt(p[2]);
        int min = Integer.parseInt(p[3]);
        int max = Integer.parseInt(p[4]);
        int weight = Integer.parseInt(p[5]);
        if (min < 1 || max < min || max > 64 || weight < 1) {
            throw new IllegalArgumentException("Invalid legacy whitelist count/weight");
        }
        // Only bag links may carry nonzero metadata; in a link that position holds the target
        // bag's legacy id, as validate() reads it.
        if (meta != 0 && !value.startsWith("lootbags:itemlootbag:")) {
            throw new IllegalArgumentException("Nonzero legacy metadata requires a modern native stack");
        }
        // A seventh NBT part, or any item named bed or spawn_egg, must match some registry bag's
        // whitelist string character for character.
        if (p.length == 7 || p[1].equals("bed") || p[1].equals("spawn_egg")) {
            if (!BagDefinition.ALL.stream().flatMap(definition -> definition.whitelist().stream())
                    .anyMatch(value::equals)) {
                throw new IllegalArgumentException("Only the exact original bed/egg NBT can be migrated; use a full native stack");
            }
        }
    }

    /**
     * Returns the parsed lootbags.json when it exists. Otherwise it builds a config from
     * defaults() plus the legacy files in the parent of directory and saves it, so later calls
     * take the first branch and migration happens only once. The directory is created first so
     * that the temporary file can be made inside it.
     */
    static JsonObject read(Path directory) throws Exception {
        Files.createDirectories(directory);
        var configured = directory.resolve("lootbags.json");
        if (Files.exists(configured)) {
            // The size is checked before reading, so an oversized file is never loaded into
            // memory.
            if (Files.size(configured) > 2_097_152L) {
                throw new IllegalArgumentException("Config exceeds 2 MiB");
            }
            return parse(Files.readString(configured, StandardCharsets.UTF_8));
        }
        var root = defaults();
        var legacyGeneral = directory.getParent().resolve("lootbags.cfg");
        var legacyBags = directory.getParent().resolve("Lootbags_BagConfig.cfg");
        if (Files.exists(legacyGeneral)) {
            // General settings are applied before bag blocks, and both write into the same root
            // tree.
            legacyGeneral(Files.readString(legacyGeneral), root);
        }
        if (Files.exists(legacyBags)) {
            legacyBags(Files.readString(legacyBags), root);
        }
        // Fully rebuild and validate before touching the authoritative target.
        var validated = parse(root.toString());
        // The temporary file sits in the target directory so the move stays on one file system.
        // When an atomic move is unsupported, the code falls back to a plain move.
        var temporary = Files.createTempFile(directory, "lootbags-", ".tmp");
        Files.writeString(temporary, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
                .create().toJson(validated) + "\n", StandardCharsets.UTF_8);
        try {
            Files.move(temporary, configured, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporary, configured);
        }
        return validated;
    }

    /**
     * Reads the legacy general config. Lines like I:"Bag Opener Cooldown"=200 set a scalar by its
     * type letter, and an S:"Global Blacklist" < block holds one entry per line until a line
     * reading >. Blank lines and # comments are skipped, and only keys already present in settings
     * are accepted. Values are not range-checked here, because read() validates the result
     * afterwards.
     */
    static void legacyGeneral(String text, JsonObject root) {
        var settings = root.getAsJsonObject("settings");
        String currentList = null;
        // Group 1 is the type letter, group 2 the quoted key and group 3 the raw value. For
        // example D:"Value Formula Multiplier"=0.5 stores the double 0.5.
        var scalar = Pattern.compile("([IBDS]):\"([^\"]+)\"=(.*)");
        var list = Pattern.compile("S:\"([^\"]+)\"\\s*<");
        for (String raw : text.split("\\R")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Inside a list, every line up to ">" is an entry. The old id
            // "minecraft:chests/village_blacksmith" is rewritten to the weaponsmith path used in
            // the defaults.
            if (currentList != null) {
                if (line.equals(">")) currentList = null;
                else settings.getAsJsonArray(currentList).add(line.equals(
                        "minecraft:chests/village_blacksmith")
                        ? "minecraft:chests/village/village_weaponsmith" : line);
                continue;
            }
            var match = scalar.matcher(line);
            if (match.matches()) {
                String key = match.group(2);
                if (!settings.has(key)) throw new IllegalArgumentException("Unsupported legacy setting " + key);
                String value = match.group(3).trim();
                switch (match.group(1)) {
                    case "I" -> settings.addProperty(key, Integer.parseInt(value));
                    case "D" -> settings.addProperty(key, Double.parseDouble(value));
                    case "B" -> {
                        if (!Set.of("true", "false").contains(value)) {
                            throw new IllegalArgumentException("Invalid legacy boolean: " + key);
                        }
                        settings.addProperty(key, Boolean.parseBoolean(value));
                    }
                    // S values are stored as strings and checked later by validate(), for example
                    // against the allowed kill methods.
                    default -> settings.addProperty(key, value);
                }
                continue;
            }
            // A line that matches neither the scalar form nor the list form is ignored.
            var listMatch = list.matcher(line);
            if (listMatch.matches()) {
                currentList = listMatch.group(1);
                if (!settings.has(currentList)) {
                    throw new IllegalArgumentException("Unsupported legacy list " + currentList);
                }
                // Opening a list clears the default entries, so the legacy list replaces the
                // defaults instead of extending them.
                settings.add(currentList, new JsonArray());
            }
        }
        // A file that ends inside a list is rejected instead of keeping a partial list.
        if (currentList != null) throw new IllegalArgumentException("Unterminated legacy list");
    }

    /**
     * Applies legacy per-bag blocks to the default bags, which are matched by legacy_name.
     * "$STARTBAG:Name:5" opens the bag named Name, which must have legacy_id 5, and $ENDBAG closes
     * it. Inside a bag, $STARTWHITELIST, $STARTBLACKLIST and $STARTENTITYLIST sections fill those
     * arrays line by line, and $KEY:value directives set single fields.
     */
    static void legacyBags(String text, JsonObject root) {
        var bags = new LinkedHashMap<String, JsonObject>();
        root.getAsJsonArray("bags").forEach(element ->
                bags.put(element.getAsJsonObject().get("legacy_name").getAsString(), element.getAsJsonObject()));
        JsonObject bag = null;
        String section = null;
        var seen = new HashSet<String>();
        for (String raw : text.split("\\R")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("$CONFIGVERSION")) continue;
            // This test has to come before the generic $START and $END branches, because
            // "$STARTBAG" and "$ENDBAG" also begin with those prefixes.
            if (line.startsWith("$STARTBAG:")) {
                String[] p = line.split(":");
                bag = bags.get(p[1]);
                if (bag == null || bag.get("legacy_id").getAsInt() != Integer.parseInt(p[2])) {
                    throw new IllegalArgumentException(
                            "Legacy custom registry ids need a restart-time registry extension; unregistered bag " + p[1]);
                }
            } else if (line.startsWith("$ENDBAG")) {
                bag = null;
                section = null;
            } else if (bag == null) {
                throw new IllegalArgumentException("Legacy content outside bag: " + line);
            } else if (line.startsWith("$START")) {
                section = switch (line) {
                    case "$STARTWHITELIST" -> "whitelist";
                    case "$STARTBLACKLIST" -> "blacklist";
                    case "$STARTENTITYLIST" -> "entities";
                    default -> throw new IllegalArgumentException("Unknown section " + line);
                };
                // Starting a section empties that array, so the legacy entries replace the default
                // ones.
                bag.add(section, new JsonArray());
            } else if (line.startsWith("$END")) {
                section = null;
            } else if (section != null) {
                bag.getAsJsonArray(section).add(line);
            } else {
                // The line is split at its first colon, so the value may itself contain colons.
                // For example "$MINIMUMITEMS:2" gives key MINIMUMITEMS and value "2".
                int colon = line.indexOf(':');
                if (!line.startsWith("$") || colon < 0) {
                    throw new IllegalArgumentException("Invalid bag directive " + line);
                }
                String key = line.substring(1, colon);
                String value = line.substring(colon + 1);
                if (!bag.has(key) && !key.equals("BLACKLISTRECYCLER")) {
                    throw new IllegalArgumentException("Unknown directive " + key);
                }
                // The first BAGTEXT line for a given bag and key clears the default array, and
                // later lines append to it, so repeated directives build multi-line text. seen is
                // keyed by bag id and key, so each bag resets on its own.
                if (key.startsWith("BAGTEXT")) {
                    if (seen.add(bag.get("id").getAsString() + "/" + key)) {
                        bag.add(key, new JsonArray());
                    }
                    bag.getAsJsonArray(key).add(value);
                } else {
                    // Every scalar directive is stored as a JSON string, so "2" rather than 2; it
                    // is checked when read() validates the migrated tree.
                    bag.addProperty(key, value);
                }
            }
        }
        // A bag still open at the end of the file is rejected.
        if (bag != null) throw new IllegalArgumentException("Unterminated legacy bag");
    }

    /**
     * Holds only static methods, so no instances are made.
     */
    private ConfigFiles() {}
}
