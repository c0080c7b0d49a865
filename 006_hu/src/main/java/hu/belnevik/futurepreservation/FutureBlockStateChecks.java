/*
 * Builds a QA report that checks every blockstate JSON packaged under the futureminecraf assets
 * against the registered block's own state definition, then writes the report to
 * qa/legacy-preservation-future-blockstates.json. capture first runs selfTests on known vanilla
 * blocks, so a broken validator shows up as failed checks. It then walks the blockstate files in
 * sorted order and parses each with the strict reader (parse/read). validate turns variant keys
 * and multipart conditions into BlockState predicates and runs them against every possible state.
 * Results flow into one ordered checks map, where a false value anywhere makes the whole report
 * fail.
 */
package hu.belnevik.futurepreservation;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;

public final class FutureBlockStateChecks {
    private FutureBlockStateChecks() {
    }

    /**
     * Runs capture only for its side effect of writing the report file; the returned map is
     * discarded.
     */
    public static void runServer(MinecraftServer server) {
        capture(server);
    }

    /**
     * Never throws for a failed check: any Throwable in the main body becomes an error string, and
     * the partly filled details are still written. Only a failure to write the report file
     * escapes, wrapped in IllegalStateException.
     */
    public static Map<String, Object> capture(MinecraftServer server) {
        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>();
        ArrayList<String> errors = new ArrayList<>();
        LinkedHashMap<String, Object> details = new LinkedHashMap<>();
        LinkedHashMap<String, Object> blocks = new LinkedHashMap<>();
        details.put("blockstates", blocks);
        details.put("gpu_or_client_classes_used", false);
        try {
            // The check sits inside the try, so calling off the server thread gives a report with
            // this error and, since no checks were added, passed=false.
            if (!server.isSameThread()) throw new IllegalStateException("Blockstate QA requires server thread");
            selfTests(checks);
            IModFile file = Objects.requireNonNull(ModList.getModFileById("futureminecraf"), "Future mod file").getFile();
            Path root = file.findResource("assets", "futureminecraf", "blockstates");
            details.put("mod_file", file.getFilePath().toString());
            details.put("asset_root", root.toString());
            // The hash is taken only when the mod path is a regular file such as a jar; a
            // directory-backed mod gets no mod_file_sha256.
            if (Files.isRegularFile(file.getFilePath())) {
                details.put("mod_file_sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.getFilePath()))));
            }
            HashSet<String> jarBlocks = new HashSet<>();
            try (Stream<Path> walk = Files.walk(root)) {
                List<Path> files = walk.filter(Files::isRegularFile).filter((Path p) -> p.toString().endsWith(".json")).sorted().toList();
                for (Path path : files) {
                    // Backslashes are normalised so a nested file such as sub\x.json yields the
                    // same block path "sub/x" on every platform, and that path is used as the
                    // registry path.
                    String relative = root.relativize(path).toString().replace('\\', '/');
                    // Strips the ".json" suffix; the filter above guarantees it is present.
                    String blockPath = relative.substring(0, relative.length() - ".json".length());
                    jarBlocks.add(blockPath);
                    LinkedHashMap<String, Object> row = new LinkedHashMap<>();
                    blocks.put(blockPath, row);
                    byte[] bytes = Files.readAllBytes(path);
                    row.put("sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)));
                    row.put("resource", "assets/futureminecraf/blockstates/" + relative);
                    try {
                        var blockId = Identifier.parse("futureminecraf:" + blockPath);
                        if (!BuiltInRegistries.BLOCK.containsKey(
                                blockId)) throw new IllegalArgumentException("No registered own block for " + blockId);
                        Block block = BuiltInRegistries.BLOCK.getValue(blockId);
                        // Parsing can throw for duplicate keys, trailing data or a non-object
                        // root, and each of those falls into the catch below as one failed check.
                        Validation validation = validate(parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject(), block.getStateDefinition());
                        row.putAll(validation.facts());
                        for (Map.Entry<String, Boolean> check : validation.checks().entrySet())
                            checks.put("blockstate/" + blockPath + "/" + check.getKey(), check.getValue());
                    } catch (Exception e) {
                        // When parsing or lookup fails, only this single false check is recorded
                        // for the file. None of the per-check keys from validate are added,
                        // because putAll and the loop above never ran.
                        checks.put("blockstate/" + blockPath + "/parses_and_has_registered_block", false);
                        row.put("error", e.toString());
                    }
                }
            }
            // Lists registered own blocks with no packaged file; a TreeSet keeps the output sorted
            // and stable across runs.
            TreeSet<String> missing = new TreeSet<>(FuturePreservation.CUSTOM_BLOCKS.keySet());
            missing.removeAll(jarBlocks);
            details.put("own_blocks_without_blockstates", missing);
            details.put("jar_blockstate_files", jarBlocks.size());
            details.put("registered_own_blocks", FuturePreservation.CUSTOM_BLOCKS.size());
            // The isEmpty test stops a missing or empty asset folder from passing trivially, since
            // an empty missing set alone would read as complete.
            checks.put("every_registered_own_block_has_packaged_blockstate", !jarBlocks.isEmpty() && missing.isEmpty());
        } catch (Throwable e) {
            errors.add(e.toString());
        }
        // Each false check is copied into errors as "key: false", so passed below depends only on
        // errors plus a non-empty checks map.
        checks.forEach((k, v) -> {
            if (!v) errors.add(k + ": false");
        });
        report.put("checks", checks);
        report.put("errors", errors);
        report.put("details", details);
        report.put("passed", !checks.isEmpty() && errors.isEmpty());
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-future-blockstates.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return report;
    }

    /**
     * Holds the boolean checks for one blockstate file together with descriptive facts such as
     * counts, samples and problem strings.
     */
    public record Validation(Map<String, Boolean> checks, Map<String, Object> facts) {
        /**
         * Uses allMatch, so a Validation with no checks at all counts as passed.
         */
        boolean passed() {
            return checks.values().stream().allMatch(Boolean::booleanValue);
        }
    }

    /**
     * Problems are collected rather than thrown, so one bad selector does not hide the others. A
     * file may hold both variants and multipart; the structure check accepts that, and both
     * branches then run.
     */
    public static Validation validate(JsonObject root, StateDefinition<Block, BlockState> definition) {
        LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>();
        LinkedHashMap<String, Object> facts = new LinkedHashMap<>();
        ArrayList<String> problems = new ArrayList<>();
        TreeMap<String, Object> properties = new TreeMap<>();
        for (Property<?> property : definition.getProperties()) properties.put(property.getName(), allowedValues(property));
        facts.put("native_properties", properties);
        facts.put("native_possible_states", definition.getPossibleStates().size());
        boolean variants = root.has("variants");
        boolean multipart = root.has("multipart");
        // Requires at least one of the two keys and no other keys; for example,
        // {"variants":{},"x":1} fails this check.
        checks.put("supported_top_level_structure", (variants || multipart) && root.keySet().stream().allMatch(Set.of("variants", "multipart")::contains));
        if (variants) {
            LinkedHashMap<String, Predicate<BlockState>> selectors = new LinkedHashMap<>();
            boolean ok = true;
            try {
                JsonObject map = root.getAsJsonObject("variants"); if (map.isEmpty()) throw new IllegalArgumentException("Empty variants map");
                // variant() runs before put, so a selector that fails to parse is left out. A
                // selector whose model is invalid is still kept and takes part in the coverage
                // count.
                for (Map.Entry<String, JsonElement> entry : map.entrySet()) try { selectors.put(entry.getKey(), variant(entry.getKey(), definition)); model(entry.getValue()); } catch (Exception e) { ok = false; problems.add("variants[" + entry.getKey() + "] " + e); }
            } catch (Exception e) { ok = false; problems.add("variants " + e); }
            int uncovered = 0, overlap = 0; ArrayList<String> uncoveredSamples = new ArrayList<>(); ArrayList<Object> overlapSamples = new ArrayList<>();
            // Each possible state is tested against every selector. Zero matches counts as
            // uncovered and more than one as overlap; samples stop at 24 to keep the report
            // bounded. For an oak log with "" and "axis=x", state axis=x matches both selectors,
            // so overlap is 1.
            for (BlockState state : definition.getPossibleStates()) { List<String> matches = selectors.entrySet().stream().filter(entry -> entry.getValue().test(state)).map(Map.Entry::getKey).toList(); if (matches.isEmpty()) { uncovered++; if (uncoveredSamples.size() < 24) uncoveredSamples.add(state.toString()); } if (matches.size() > 1) { overlap++; if (overlapSamples.size() < 24) overlapSamples.add(Map.of("state", state.toString(), "selectors", matches)); } }
            // The coverage and overlap checks are false whenever parsing failed, even if the
            // counts happen to be zero.
            checks.put("variant_properties_values_models_valid", ok); checks.put("variants_cover_every_native_state", ok && uncovered == 0); checks.put("variants_have_no_overlapping_selectors", ok && overlap == 0);
            facts.put("variant_selectors", selectors.keySet()); facts.put("variant_uncovered_states", uncovered); facts.put("variant_overlapping_states", overlap); facts.put("uncovered_samples", uncoveredSamples); facts.put("overlap_samples", overlapSamples);
        }
        if (multipart) {
            boolean ok = true; ArrayList<Integer> counts = new ArrayList<>(); ArrayList<Predicate<BlockState>> predicates = new ArrayList<>();
            try { JsonArray list = root.getAsJsonArray("multipart"); if (list.isEmpty()) throw new IllegalArgumentException("Empty multipart list"); for (int i = 0; i < list.size(); i++) try {
                // Each part needs apply and may carry only when and apply; any extra key rejects
                // that part alone while later parts are still checked.
                JsonObject part = list.get(i).getAsJsonObject(); if (!part.has("apply") || !part.keySet().stream().allMatch(Set.of("when", "apply")::contains)) throw new IllegalArgumentException("Invalid multipart selector fields");
                // A part without when applies to every state. counts records how many possible
                // states each part matches, in list order.
                Predicate<BlockState> predicate = part.has("when") ? condition(part.get("when"), definition) : any(); model(part.get("apply")); predicates.add(predicate); counts.add((int) definition.getPossibleStates().stream().filter(predicate).count());
            } catch (Exception e) { ok = false; problems.add("multipart[" + i + "] " + e); } } catch (Exception e) { ok = false; problems.add("multipart " + e); }
            // Multipart parts add geometry to each other, so overlap is not treated as an error
            // and only the count of states with at least one part is reported.
            checks.put("multipart_nested_structure_properties_values_models_valid", ok); facts.put("multipart_selector_match_counts", counts); facts.put("multipart_states_with_any_part", definition.getPossibleStates().stream().filter(state -> predicates.stream().anyMatch(predicate -> predicate.test(state))).count()); facts.put("multipart_overlap_allowed_additive_geometry", true);
        }
        facts.put("problems", problems);
        return new Validation(checks, facts);
    }

    private static <T extends Comparable<T>> List<String> allowedValues(Property<T> property) {
        // Values are turned into their serialized names and sorted, so the report does not depend
        // on the property's own value order.
        return property.getPossibleValues().stream().map(property::getName).sorted().toList();
    }

    /**
     * Returns a wildcard Comparable so the predicates can compare values with Objects.equals
     * without knowing the property's type.
     */
    private static Comparable<?> currentValue(BlockState state, Property<?> property) {
        return state.getValue(property);
    }

    private static Predicate<BlockState> any() {
        return state -> true;
    }

    /**
     * Turns a key such as "axis=x,foo=bar" into a predicate that needs every listed property to
     * equal its value. The empty key matches every state.
     */
    private static Predicate<BlockState> variant(String selector, StateDefinition<Block, BlockState> definition) {
        if (selector.isEmpty()) return any();
        LinkedHashMap<Property<?>, Comparable<?>> expected = new LinkedHashMap<>();
        // The -1 limit keeps trailing empty pieces, so "axis=x," yields an empty term and is
        // rejected instead of being ignored.
        for (String part : selector.split(",", -1)) {
            String[] pair = part.split("=", -1);
            if (pair.length != 2 || pair[0].isEmpty() || pair[1].isEmpty()) throw new IllegalArgumentException("Invalid variant selector term " + part);
            Property<?> property = Objects.requireNonNull(definition.getProperty(pair[0]), "Unknown property " + pair[0]);
            // put returns the earlier mapping, so "axis=x,axis=y" is rejected rather than keeping
            // the last value.
            if (expected.put(property, property.getValue(pair[1]).orElseThrow(() -> new IllegalArgumentException("Unknown value " + pair[1] + " for " + pair[0]))) != null)
                throw new IllegalArgumentException("Repeated selector property " + pair[0]);
        }
        return state -> expected.entrySet().stream().allMatch(entry -> Objects.equals(currentValue(state, entry.getKey()), entry.getValue()));
    }

    /**
     * Keys in one object are ANDed, pipe-separated values within a key are ORed, and AND/OR
     * combiners nest recursively. An empty AND array matches everything and an empty OR array
     * matches nothing.
     */
    private static Predicate<BlockState> condition(JsonElement element, StateDefinition<Block, BlockState> definition) {
        JsonObject object = element.getAsJsonObject(); if (object.isEmpty()) throw new IllegalArgumentException("Empty multipart condition");
        // A combiner must be the object's only key. Mixing it with property keys, as in
        // {"AND":[],"axis":"x"}, throws before the array is read.
        if (object.has("AND") || object.has("OR")) { if (object.size() != 1) throw new IllegalArgumentException("Combiner must have exactly one AND or OR key"); boolean and = object.has("AND"); JsonArray array = object.getAsJsonArray(and ? "AND" : "OR"); ArrayList<Predicate<BlockState>> children = new ArrayList<>(); for (JsonElement child : array) children.add(condition(child, definition)); return state -> and ? children.stream().allMatch(child -> child.test(state)) : children.stream().anyMatch(child -> child.test(state)); }
        ArrayList<Predicate<BlockState>> terms = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            Property<?> property = Objects.requireNonNull(definition.getProperty(entry.getKey()), "Unknown multipart property " + entry.getKey());
            JsonPrimitive primitive = entry.getValue().getAsJsonPrimitive(); String text;
            if (primitive.isString() || primitive.isBoolean()) text = primitive.getAsString();
            else if (primitive.isNumber()) text = primitive.getAsBigDecimal().toBigIntegerExact().toString();
            else throw new IllegalArgumentException("Non-string/bool/int condition");
            ArrayList<Predicate<Comparable<?>>> alternatives = new ArrayList<>();
            // The "!" negates only its own alternative. For "!x|y" on axis, "!x" matches y and z
            // and "y" matches y, so together y and z match: two states.
            for (String alternative : text.split("\\|", -1)) { boolean negated = alternative.startsWith("!"); String value = negated ? alternative.substring(1) : alternative; if (value.isEmpty()) throw new IllegalArgumentException("Empty multipart pipe term"); @SuppressWarnings({"rawtypes", "unchecked"}) Comparable extracted = property.getValue(value).orElseThrow(() -> new IllegalArgumentException("Unknown multipart value " + value + " for " + property.getName())); alternatives.add(actual -> negated ? !Objects.equals(actual, extracted) : Objects.equals(actual, extracted)); }
            terms.add(state -> alternatives.stream().anyMatch(term -> term.test(currentValue(state, property))));
        }
        return state -> terms.stream().allMatch(term -> term.test(state));
    }

    /**
     * Recurses into weighted lists; every entry must be an object, and a list nested directly
     * inside a list is rejected.
     */
    private static void model(JsonElement element) {
        if (element.isJsonArray()) { JsonArray array = element.getAsJsonArray(); if (array.isEmpty()) throw new IllegalArgumentException("Empty weighted model list"); for (JsonElement alternative : array) { if (!alternative.isJsonObject()) throw new IllegalArgumentException("Weighted model must be object"); model(alternative); } return; }
        JsonObject model = element.getAsJsonObject(); if (!model.has("model") || !model.get("model").isJsonPrimitive() || !model.getAsJsonPrimitive("model").isString() || Identifier.tryParse(
                model.get("model").getAsString()) == null) throw new IllegalArgumentException("Missing/invalid model identifier");
        // Rotations must be whole multiples of 90; floorMod also accepts negatives such as -90,
        // while 45 is rejected and 90.5 makes intValueExact throw.
        for (String axis : List.of("x", "y", "z")) if (model.has(axis)) { int value = model.get(axis).getAsBigDecimal().intValueExact(); if (Math.floorMod(value, 90) != 0) throw new IllegalArgumentException("Invalid quadrant " + axis + "=" + value); }
        if (model.has("uvlock") && (!model.get("uvlock").isJsonPrimitive() || !model.getAsJsonPrimitive("uvlock").isBoolean())) throw new IllegalArgumentException("uvlock must be boolean");
        // The weight must be a positive whole number; 0, -1 and 1.5 all throw.
        if (model.has("weight") && model.get("weight").getAsBigDecimal().intValueExact() <= 0) throw new IllegalArgumentException("Nonpositive model weight");
    }

    public static JsonElement parse(String text) throws IOException {
        try (JsonReader reader = new JsonReader(new StringReader(text))) {
            // After the first value, only end-of-document may follow, so input such as "{} {}" is
            // rejected rather than silently cut short.
            reader.setLenient(false); JsonElement value = read(reader); if (reader.peek() != JsonToken.END_DOCUMENT) throw new IllegalArgumentException("Trailing JSON document"); return value;
        }
    }

    // Strict reader: rejects duplicate object keys and keeps numbers exact.
    private static JsonElement read(JsonReader reader) throws IOException {
        // Numbers are read from their source text into BigDecimal, so "1.50" or a large integer
        // keeps its exact value for the intValueExact and toBigIntegerExact checks later on.
        return switch (reader.peek()) {
            case BEGIN_OBJECT -> {
                JsonObject object = new JsonObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    // Gson's JsonObject would otherwise let a later duplicate key replace the
                    // earlier one; this check makes a duplicate variant key a parse error.
                    if (object.has(key)) throw new IllegalArgumentException("Duplicate JSON key " + key);
                    object.add(key, read(reader));
                }
                reader.endObject();
                yield object;
            }
            case BEGIN_ARRAY -> {
                JsonArray array = new JsonArray();
                reader.beginArray();
                while (reader.hasNext()) array.add(read(reader));
                reader.endArray();
                yield array;
            }
            case STRING -> new JsonPrimitive(reader.nextString());
            case NUMBER -> new JsonPrimitive(new BigDecimal(reader.nextString()));
            case BOOLEAN -> new JsonPrimitive(reader.nextBoolean());
            case NULL -> {
                reader.nextNull();
                yield JsonNull.INSTANCE;
            }
            default -> throw new IllegalArgumentException("Unexpected JSON token " + reader.peek());
        };
    }

    /**
     * Checks the validator against vanilla oak log, whose only property is axis with three values,
     * and against a resolved wall block. Each expectation becomes a check, so a regression fails
     * the whole report.
     */
    private static void selfTests(Map<String, Boolean> checks) throws IOException {
        StateDefinition<Block, BlockState> log = Blocks.OAK_LOG.getStateDefinition();
        String model = "{\"model\":\"minecraft:block/stone\"}";
        checks.put("validator_accepts_complete_variant_state_partition", validate(parse("{\"variants\":{\"axis=x\":" + model + ",\"axis=y\":" + model + ",\"axis=z\":" + model + "}}").getAsJsonObject(), log).passed());
        // The empty selector matches all three axis states and "axis=x" matches one of them again,
        // so the overlap check must come back false.
        checks.put("validator_rejects_directional_plus_empty_fallback_overlap", !validate(parse("{\"variants\":{\"\":" + model + ",\"axis=x\":" + model + "}}").getAsJsonObject(), log).checks().get("variants_have_no_overlapping_selectors"));
        // Only axis=x is covered, leaving y and z uncovered, so the coverage check must be false.
        checks.put("validator_rejects_incomplete_variant_coverage", !validate(parse("{\"variants\":{\"axis=x\":" + model + "}}").getAsJsonObject(), log).checks()
                .get("variants_cover_every_native_state"));
        // The log has no "type" property, so variant() throws, the variants check turns false and
        // passed() is false.
        checks.put("validator_rejects_removed_type_dandelion_property", !validate(parse("{\"variants\":{\"type=dandelion\":" + model + "}}").getAsJsonObject(), log).passed());
        // A wall side property holds enum names, so "true" is an unknown value. The thrown
        // exception marks the part invalid and the validation fails.
        checks.put("validator_rejects_boolean_for_wall_side_enum", !validate(parse("{\"multipart\":[{\"when\":{\"north\":\"true\"},\"apply\":" + model + "}]}").getAsJsonObject(), FuturePreservation.resolveBlock(
                "blackstonewall").getStateDefinition()).passed());
        Predicate<BlockState> nested = condition(parse("{\"AND\":[{\"axis\":\"x|z\"},{\"OR\":[{\"axis\":\"x\"},{\"axis\":\"z\"}]}]}").getAsJsonObject(), log);
        // "x|z" matches x and z, and the OR also matches x and z; their intersection is exactly
        // two states.
        checks.put("validator_nested_AND_OR_pipe_matches_exact_native_states", log.getPossibleStates().stream().filter(nested).count() == 2);
        Predicate<BlockState> pipe = condition(parse("{\"axis\":\"!x|y\"}").getAsJsonObject(), log);
        checks.put("validator_pipe_negates_each_term_native26_semantics", log.getPossibleStates().stream().filter(pipe).count() == 2);
        boolean duplicateRejected = false;
        try { parse("{\"variants\":{\"\":" + model + ",\"\":" + model + "}}"); } catch (IllegalArgumentException expected) { duplicateRejected = true; }
        checks.put("validator_rejects_duplicate_json_selector_keys", duplicateRejected);
        boolean malformedRejected = false;
        // The parsed element is passed straight to condition. With AND and axis in one object its
        // size is 2, so the combiner rule throws.
        try { condition(parse("{\"AND\":{},\"axis\":\"x\"}"), log); } catch (RuntimeException expected) { malformedRejected = true; }
        checks.put("validator_rejects_malformed_or_mixed_combiner", malformedRejected);
    }
}
