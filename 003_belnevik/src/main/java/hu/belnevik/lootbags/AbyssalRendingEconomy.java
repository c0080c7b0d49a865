/*
 * Checks AbyssalCraft's rending system against a fixed expected shape and records the result in a
 * PackRecipeAudit. bind verifies the four rending rules, the default drain staff and its signed
 * energy counter, then adds charge and redeem edges to the audit graph. spawnOrigins loads a
 * bundled origin manifest and compares each origin's stored biome with the live registry biome,
 * using snapshotBiomes and naturalSpawnProjection. It then adds natural-acquisition edges that
 * produce the hit events bind's charge edges consume. bind returns a supplier that reports whether
 * the captured registry state still holds.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvadex.abyssalcraft.api.rending.Rending;
import com.welvadex.abyssalcraft.api.rending.RendingRegistry;

import hu.belnevik.abyssal.forge.NativeDrainStaff;
import hu.belnevik.abyssal.forge.NativeRendingRules;

import java.io.BufferedReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

final class AbyssalRendingEconomy {
    static final String STAFF = "abyssalcraft:drainstaff";

    /**
     * Shares the crafting audit's check, so a failed expectation here is reported the same way as
     * one there.
     */
    static void require(boolean condition, String message) { AbyssalCraftingEconomy.require(condition, message); }

    /**
     * Builds the graph key for a rule's stored charge, e.g. "Shadow" gives
     * "energy/abyssalcraft:rending/Shadow".
     */
    static String energy(String name) { return "energy/abyssalcraft:rending/" + name; }

    /**
     * Expected rule names mapped to output item ids. bind compares this key set with the live
     * registry's names, so a rule added or removed anywhere fails the audit.
     */
    static Map<String, String> outputs() {
        return Map.of("Abyssal", "abyssalcraft:essence_abyssalwasteland",
                "Dread", "abyssalcraft:essence_dreadlands",
                "Omothol", "abyssalcraft:essence_omothol",
                "Shadow", "abyssalcraft:shadowgem");
    }

    /**
     * Yields null when no level is loaded under that key, and bind requires exactly that.
     */
    static ServerLevel omothol(PackRecipeAudit audit) {
        return audit.server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse("abyssalcraft:omothol")));
    }

    /**
     * Must run before any graph solving that relies on rending edges, because it seeds the energy
     * and hit-event nodes and adds the edges that link them.
     */
    static BooleanSupplier bind(PackRecipeAudit audit) {
        AbyssalCraftingEconomy.verifySources();
        // Copied so the returned supplier can later compare the live registry entry by entry, by
        // identity, against this snapshot.
        List<Rending> rendings = List.copyOf(RendingRegistry.instance().getRendings());
        TreeSet<String> names = new TreeSet<>();
        // TreeSet.add returns false for a name already seen, so two rules sharing a name fail here
        // rather than collapsing silently.
        for (Rending rending : rendings) require(names.add(rending.getName()), "Duplicate actual rending name");
        require(names.equals(outputs().keySet()), "Unreviewed native rending registry");
        ItemStack staff = AbyssalCraftingEconomy.item(STAFF);
        // An exact class comparison, so a subclass of NativeDrainStaff is also rejected.
        require(staff.getItem().getClass() == NativeDrainStaff.class, "Changed actual drain staff class");
        NativeDrainStaff nativeStaff = (NativeDrainStaff)staff.getItem();
        require(nativeStaff.getDrainAmount(staff) == 1, "Default native staff must drain1");
        audit.addState(staff);
        JsonObject root = new JsonObject(); JsonArray contracts = new JsonArray();
        // Output stacks are copied so that later changes to the live stacks show up as mismatches
        // in the supplier.
        List<ItemStack> baseline = rendings.stream().map(Rending::getOutput).map(ItemStack::copy).toList();
        for (Rending rending : rendings) {
            // Shadow needs 200 energy and every other rule needs 100; the next check requires
            // getMaxEnergy to agree.
            String name = rending.getName(); int threshold = name.equals("Shadow") ? 200 : 100;
            ItemStack output = rending.getOutput();
            require(rending.getMaxEnergy() == threshold &&
                    ItemStack.matches(output, AbyssalCraftingEconomy.item(outputs().get(name))) &&
                    nativeStaff.getEnergy(staff, name) == 0, "Changed native rending threshold/output/default energy " + name);
            audit.addState(output);
            JsonArray counterWitnesses = new JsonArray();
            // Probes the extremes and both sides of the threshold, each on a copy of the staff so
            // the audited default staff keeps zero energy.
            for (int counter : new int[] { Integer.MIN_VALUE, -1, 0, threshold - 1, threshold, Integer.MAX_VALUE }) {
                ItemStack probe = staff.copy(); nativeStaff.setEnergy(counter, probe, name);
                require(nativeStaff.getEnergy(probe, name) == counter && NativeRendingRules.ready(counter, threshold) == (counter >= threshold),
                        "Native signed rending counter/threshold differs");
                nativeStaff.increaseEnergy(probe, name);
                // counter + 1 wraps in Java int arithmetic, so for Integer.MAX_VALUE the expected
                // value is Integer.MIN_VALUE; the native increment must wrap the same way.
                require(nativeStaff.getEnergy(probe, name) == counter + 1, "Native signed counter increment/overflow differs");
                JsonObject entry = new JsonObject();
                entry.addProperty("before", counter); entry.addProperty("after", nativeStaff.getEnergy(probe, name));
                entry.addProperty("redeem_before", counter >= threshold); counterWitnesses.add(entry);
            }
            for (int requested : new int[] { Integer.MIN_VALUE, -1, 0, 1, 2, 3, 4, 255, Integer.MAX_VALUE }) {
                // The expected drain is 1 plus the request clamped to 0..3: MIN_VALUE or -1 gives
                // 1, 2 gives 3, and 255 or MAX_VALUE gives 4.
                require(NativeRendingRules.drainAmount(0, requested) == 1 + Math.clamp(requested, 0, 3),
                        "Native sapping clamp differs");
            }
            String eventKey = energy(name);
            String nativeHit = "event/abyssalcraft:rending/" + name + "/successful-default-staff-hit";
            // putIfAbsent keeps any value already set for these keys, for example by an earlier
            // bind call.
            audit.graph.values.putIfAbsent(eventKey, 1_000_000L);
            audit.graph.values.putIfAbsent(nativeHit, 1_000_000L);
            // The staff appears on both sides, so charging never consumes it; one hit event
            // becomes one unit of stored energy.
            audit.graph.add("abyssal/rending/" + name + "/charge-from-valid-default-hit",
                    List.of(PackRecipeAudit.one(STAFF, 1L), PackRecipeAudit.one(nativeHit, 1L)), List.of(PackRecipeAudit.one(STAFF, 1L), PackRecipeAudit.one(eventKey, 1L)));
            // Redeeming consumes exactly threshold units (200 for Shadow) and yields one output
            // stack's count. Because nothing is returned for surplus energy, overshoot is lost
            // rather than turned into extra output.
            audit.graph.add("abyssal/rending/" + name + "/redeem-discard-overshoot",
                    List.of(PackRecipeAudit.one(STAFF, 1L), PackRecipeAudit.one(eventKey, threshold)), List.of(PackRecipeAudit.one(STAFF, 1L), PackRecipeAudit.one(audit.node(output), output.getCount())));
            JsonObject contract = new JsonObject(); contract.addProperty("name", name); contract.addProperty("threshold", threshold);
            contract.addProperty("native_dimension_hint", rending.getDimension());
            contract.add("native_output", AbyssalCraftingEconomy.encode(audit, output));
            contract.add("native_signed_counter_witnesses", counterWitnesses);
            contract.addProperty("redeem_source", "one output per ready rule; counter resets0 and overshoot discarded, never divided into bonus outputs");
            contracts.add(contract);
        }
        // Runs after the loop and adds the acquisition and hit edges that produce the
        // "successful-default-staff-hit" events the charge edges above consume.
        JsonObject origins = spawnOrigins(audit);
        root.add("native_registry_counter_output_contracts", contracts); root.add("source_natural_spawn_origins", origins);
        root.addProperty("omothol_world_present", omothol(audit) != null);
        require(omothol(audit) == null, "Omothol world newly present: complete actual rending producer origin before accepting a new certificate");
        root.addProperty("Omothol_origin", "legitimate hit->charge->redeem branch retained, no invented natural/default producer; no Omothol dimension in reviewed source union");
        root.addProperty("arbitrary_charge_injection", "detached counter witnesses test behavior only; they do not create any default-item->charged facet production edge");
        // The fingerprint covers the contracts and the spawn origins, so a change in either alters
        // the stored hash.
        audit.dataFingerprints.put("abyssal/rending_registry_and_producers", PackRecipeAudit.jsonHash(root));
        audit.registries.put("abyssal_native_rending_rules", 4); audit.registries.put("abyssal_rending_natural_source_witnesses", 3);
        audit.notes.add("Rending retained all4 real rules. Three explicit natural-world acquisition boundaries supply valid default-staff hit permits (Abyssal Zombie in Wasteland, Dreadguard in Dreadlands, ShadowCreature in Darklands); stored charge/redemption separate, exact thresholds100/200, reset discards overshoot. Omothol valid branch remains without invented producer; actual world absent and guarded. Natural acquisition is an exogenous source boundary, not a new duplication cycle, RNG average or native mob/world fixture result.");
        // Captured here because the supplier compares managers by identity; a resource reload that
        // replaces the manager makes it report false.
        ResourceManager manager = audit.server.getResourceManager();
        // Still valid only while the registry, its outputs and the resource manager are unchanged and Omothol stays absent
        return () -> { try { List<Rending> now = RendingRegistry.instance().getRendings();
                if (now.size() != rendings.size() || manager != audit.server.getResourceManager() || omothol(audit) != null) return false;
                // Checks identity of each rule object and item equality of its current output
                // against the baseline copy, in the original order.
                for (int i = 0; i < rendings.size(); i++) if (now.get(i) != rendings.get(i) || !ItemStack.matches(baseline.get(i), now.get(i).getOutput())) return false;
                return true; } catch (Throwable __) { return false; } };
    }

    /** Returns the first path where the two JSON trees differ, or an empty string when they are equal. */
    static String biomeDifference(JsonElement actual, JsonElement expected, String path) {
        // Recursion is depth-first, and object keys are sorted, so the reported first difference
        // is deterministic. A key present on one side only reaches the null branch.
        if (Objects.equals(actual, expected)) return "";
        if (actual == null || expected == null) return path + " missing/extra field";
        if (actual.isJsonObject() && expected.isJsonObject()) {
            TreeSet<String> keys = new TreeSet<>(); keys.addAll(actual.getAsJsonObject().keySet()); keys.addAll(expected.getAsJsonObject().keySet());
            for (String key : keys) { String nested = biomeDifference(actual.getAsJsonObject().get(key), expected.getAsJsonObject().get(key), path + "/" + key);
                if (!nested.isEmpty()) return nested; }
        } else if (actual.isJsonArray() && expected.isJsonArray()) {
            // Arrays of different length stop here without comparing elements, e.g. path "x" with
            // sizes 2 and 3 gives "x count actual=2 expected=3".
            if (actual.getAsJsonArray().size() != expected.getAsJsonArray().size()) return path + " count actual=" + actual.getAsJsonArray().size() + " expected=" + expected.getAsJsonArray().size();
            for (int i = 0; i < actual.getAsJsonArray().size(); i++) { String nested = biomeDifference(actual.getAsJsonArray().get(i), expected.getAsJsonArray().get(i), path + "/" + i);
                if (!nested.isEmpty()) return nested; }
        }
        // Reached for unequal primitives, for type mismatches, and for containers whose children
        // all matched; each side is cut to 180 characters.
        String a = actual.toString(), e = expected.toString();
        return path + " actual=" + a.substring(0, Math.min(180, a.length())) + " expected=" + e.substring(0, Math.min(180, e.length()));
    }

    /**
     * Reduces a biome's JSON to the part the economy depends on: the one monster spawn entry for
     * the origin's entity, together with the whole natural-spawn attribute.
     */
    static JsonObject naturalSpawnProjection(JsonElement biomeJson, JsonObject origin) {
        JsonObject biome = biomeJson.getAsJsonObject();
        require(biome.has("attributes"), "Missing native biome attributes");
        JsonObject attributes = biome.getAsJsonObject("attributes");
        String key = "minecraft:gameplay/natural_mob_spawns";
        require(attributes.has(key), "Missing natural-spawn attribute for " + origin.get("biome"));
        JsonObject attribute = attributes.getAsJsonObject(key);
        JsonArray monsterSpawns = attribute.getAsJsonObject("argument").getAsJsonObject("spawns_by_category").getAsJsonArray("monster");
        String entity = origin.get("entity").getAsString();
        JsonObject exact = null; int matches = 0;
        for (JsonElement element : monsterSpawns) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("type").getAsString().equals(entity)) { exact = candidate; matches++; }
        }
        // Exactly one entry for the entity must exist; two entries with the same type fail even if
        // both are valid.
        require(matches == 1 && exact != null && exact.get("weight").getAsInt() > 0, "Missing/duplicate/nonpositive natural witness entry " + entity);
        JsonElement count = exact.get("count");
        // A plain count must be positive. A uniform range needs 0 <= min <= max and max > 0, so
        // min 0, max 2 passes while min 2, max 1 fails.
        require(count.isJsonPrimitive() ? count.getAsInt() > 0 :
                count.isJsonObject() && count.getAsJsonObject().get("type").getAsString().equals("minecraft:uniform") &&
                count.getAsJsonObject().get("min_inclusive").getAsInt() >= 0 &&
                count.getAsJsonObject().get("max_inclusive").getAsInt() >= count.getAsJsonObject().get("min_inclusive").getAsInt() &&
                count.getAsJsonObject().get("max_inclusive").getAsInt() > 0, "Unreviewed/nonpositive natural witness count " + entity);
        JsonObject projection = new JsonObject();
        // Deep copies keep the projection from sharing JSON nodes with the manifest or with the
        // codec output.
        projection.add("biome", origin.get("biome").deepCopy()); projection.add("entity", origin.get("entity").deepCopy());
        projection.add("dimension", origin.get("dimension").deepCopy());
        projection.add("source_marker_contract", origin.get("native_predicate_source_contract").deepCopy());
        projection.add("entire_native_natural_spawn_attribute", attribute.deepCopy());
        projection.add("exact_witness_entry", exact.deepCopy());
        return projection;
    }

    /**
     * Diagnostic only: it builds a report and never throws for a biome mismatch, leaving the
     * decision to its caller through all_economic_spawn_slices_equal.
     */
    static JsonObject snapshotBiomes(PackRecipeAudit audit, JsonObject origins) {
        JsonObject comparison = new JsonObject();
        comparison.addProperty("schema", "root.AC-rending-three-biome-source-context/1");
        comparison.addProperty("PID", ProcessHandle.current().pid()); comparison.addProperty("server_main_thread", audit.server.isSameThread());
        JsonObject biomes = new JsonObject(); JsonArray differences = new JsonArray(); boolean equal = true;
        Registry<Biome> biomeRegistry = audit.server.registryAccess().lookupOrThrow(Registries.BIOME);
        for (Map.Entry<String, JsonElement> entry : origins.entrySet()) {
            JsonObject origin = entry.getValue().getAsJsonObject();
            String biomeName = origin.get("biome").getAsString(); Identifier biomeId = Identifier.parse(biomeName);
            JsonObject family = new JsonObject(); family.addProperty("origin", entry.getKey()); family.addProperty("biome", biomeName);
            family.add("source_raw_biome", origin.get("raw_biome").deepCopy());
            try {
                // Both biomes pass through the same codec, so formatting differences in the raw
                // manifest JSON do not count as differences.
                Biome expectedBiome = Biome.DIRECT_CODEC.parse(audit.ops, origin.get("raw_biome")).getOrThrow();
                Biome actualBiome = biomeRegistry.getValue(biomeId); require(actualBiome != null, "Missing source natural biome " + biomeName);
                JsonElement expectedBiomeJson = Biome.DIRECT_CODEC.encodeStart(audit.ops, expectedBiome).getOrThrow();
                JsonElement actualBiomeJson = Biome.DIRECT_CODEC.encodeStart(audit.ops, actualBiome).getOrThrow();
                family.add("expected_source_native_codec", expectedBiomeJson); family.add("actual_registry_native_codec", actualBiomeJson);
                family.addProperty("actual_biome_class", actualBiome.getClass().getName());
                JsonObject expectedSpawn = naturalSpawnProjection(expectedBiomeJson, origin), actualSpawn = naturalSpawnProjection(actualBiomeJson, origin);
                family.add("expected_economic_spawn_slice", expectedSpawn); family.add("actual_economic_spawn_slice", actualSpawn);
                // Full-biome equality is recorded but does not affect equal; only the spawn slice
                // comparison below does.
                family.addProperty("full_biome_context_equal", PackRecipeAudit.canonical(actualBiomeJson).equals(PackRecipeAudit.canonical(expectedBiomeJson)));
                family.addProperty("full_context_first_difference", biomeDifference(PackRecipeAudit.canonical(actualBiomeJson), PackRecipeAudit.canonical(expectedBiomeJson), biomeName));
                String difference = biomeDifference(PackRecipeAudit.canonical(actualSpawn), PackRecipeAudit.canonical(expectedSpawn), biomeName + "/economic_spawn_slice");
                boolean spawnEqual = difference.isEmpty(); family.addProperty("source_economic_spawn_slice_equal", spawnEqual); family.addProperty("first_difference", difference);
                if (!spawnEqual) { equal = false; differences.add(difference); }
                // Maps a biome id namespace:path to namespace:worldgen/biome/path.json to find the
                // file the resource manager actually serves.
                Identifier resourceId = Identifier.fromNamespaceAndPath(biomeId.getNamespace(), "worldgen/biome/" + biomeId.getPath() + ".json");
                // orElseThrow fails when no pack provides the file, and the catch below records
                // that like any other error for this biome.
                Resource resource = audit.server.getResourceManager().getResource(resourceId).orElseThrow();
                family.addProperty("effective_resource_path", resourceId.toString()); family.addProperty("effective_resource_pack", resource.sourcePackId());
                try (BufferedReader reader = resource.openAsReader()) { family.add("effective_resource_manager_JSON", JsonParser.parseReader(reader)); }
            } catch (Throwable error) { equal = false; family.addProperty("codec_or_resource_error", error.toString()); differences.add(biomeName + " / " + error); }
            biomes.add(biomeName, family);
        }
        comparison.add("biomes", biomes); comparison.add("first_differences", differences); comparison.addProperty("all_economic_spawn_slices_equal", equal);
        comparison.addProperty("comparison_guard_relaxed", false); comparison.addProperty("world_entity_mutations", false);
        return comparison;
    }

    static JsonObject spawnOrigins(PackRecipeAudit audit) {
        JsonObject origins;
        // The manifest is read from the classpath as UTF-8, and its top level must be a JSON
        // object keyed by origin name.
        try (InputStream input = AbyssalRendingEconomy.class.getResourceAsStream("/lootbags/ac-rending-origins.json")) {
            require(input != null, "Missing actual rending origin manifest");
            origins = JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception error) { throw new IllegalStateException("Rending source origin manifest", error); }
        JsonObject biomeSnapshot = snapshotBiomes(audit, origins);
        if (!biomeSnapshot.get("all_economic_spawn_slices_equal").getAsBoolean()) {
            try { Path path = Path.of("qa/ac-rending-biome-context.json"); Files.createDirectories(path.getParent());
                Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(biomeSnapshot) + "\n", StandardCharsets.UTF_8); }
            catch (Exception error) { throw new IllegalStateException("Read-only biome family diagnostic write", error); }
            throw new IllegalStateException("Native economic spawn slice differs: " + biomeSnapshot.get("first_differences") + "; full three-biome context in qa/ac-rending-biome-context.json");
        }
        Registry<Biome> biomeRegistry = audit.server.registryAccess().lookupOrThrow(Registries.BIOME); JsonObject result = new JsonObject();
        TagKey<EntityType<?>> rendingBosses = TagKey.create(Registries.ENTITY_TYPE, Identifier.parse("abyssalcraft:rending_bosses"));
        for (Map.Entry<String, JsonElement> entry : origins.entrySet()) {
            String name = entry.getKey(); JsonObject origin = entry.getValue().getAsJsonObject();
            String witness = origin.get("entity").getAsString(); Identifier entityId = Identifier.parse(witness);
            // The witness entity must be registered and must not carry the
            // abyssalcraft:rending_bosses tag.
            require(BuiltInRegistries.ENTITY_TYPE.containsKey(entityId) && !BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(
                    BuiltInRegistries.ENTITY_TYPE.getValue(entityId)).is(rendingBosses), "Natural rending witness unavailable/boss tagged " + witness);
            Identifier biomeId = Identifier.parse(origin.get("biome").getAsString());
            Biome rawBiome = Biome.DIRECT_CODEC.parse(audit.ops, origin.get("raw_biome")).getOrThrow(); Biome actualBiome = biomeRegistry.getValue(biomeId);
            // Repeats the slice comparison as a hard requirement, independent of the diagnostic
            // snapshot.
            require(actualBiome != null && PackRecipeAudit.canonical(naturalSpawnProjection(Biome.DIRECT_CODEC.encodeStart(audit.ops, rawBiome).getOrThrow(), origin))
                    .equals(PackRecipeAudit.canonical(naturalSpawnProjection(Biome.DIRECT_CODEC.encodeStart(audit.ops, actualBiome).getOrThrow(), origin))), "Native actual spawn biome differs " + biomeId);
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, Identifier.parse(origin.get("dimension").getAsString()));
            // The origin's dimension must currently be loaded on this server.
            require(audit.server.getLevel(dimension) != null, "Rending source world unavailable " + dimension);
            // eventKey matches the nativeHit key bind builds for the same rule name, which is what
            // connects these edges to the charge edges.
            String entityKey = "entity/natural-rending-witness/" + witness + "@" + dimension.identifier(); String eventKey = "event/abyssalcraft:rending/" + name + "/successful-default-staff-hit";
            audit.graph.values.putIfAbsent(entityKey, 1_000_000L);
            // An edge with no inputs, so each witness entity enters the graph as an outside source
            // rather than something made from other items.
            audit.graph.add("abyssal/rending/natural-acquisition/" + name, List.of(), List.of(PackRecipeAudit.one(entityKey, 1L)));
            audit.graph.add("abyssal/rending/native-applicable-hit/" + name, List.of(PackRecipeAudit.one(entityKey, 1L)), List.of(PackRecipeAudit.one(eventKey, 1L)));
            result.add(name, naturalSpawnProjection(Biome.DIRECT_CODEC.encodeStart(audit.ops, rawBiome).getOrThrow(), origin));
        }
        // The manifest must name exactly these three origins; any other key set, including one
        // with Omothol, fails the audit.
        require(origins.keySet().equals(Set.of("Abyssal", "Dread", "Shadow")), "Changed rending origin source union");
        return result;
    }
}
