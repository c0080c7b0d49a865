/*
 * Compares live Dimensional Doors data against the pinned JSON plan and, only when everything
 * matches, adds the plan's extra edges to the audit's economy graph. bind first checks the mod
 * jar's SHA-256 and that the pinned item ids stay out of recycler rewards. It then builds a
 * five-section snapshot of registries, decay patterns, loot tables, config and tags, and requires
 * each section to equal its pin and its fingerprint. A Guard recorded per audit lets
 * parametersMatch detect a later reload or config change. craft separately checks each loom recipe
 * against a pinned hash and turns it into a graph edge.
 */
package hu.belnevik.lootbags;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.fml.ModList;

import org.dimdev.dimdoors.DimensionalDoors;
import org.dimdev.dimdoors.ModConfig;
import org.dimdev.dimdoors.block.entity.LoomCrafting;
import org.dimdev.dimdoors.world.decay.Decay;
import org.dimdev.dimdoors.world.decay.pattern.DecayPattern;

/** Binds the Dimensional Doors artifact and runtime data to pinned source sections and adds its economy edges. */
final class DimDoorsRecipeEconomy {
    /**
     * resources is compared by identity, patterns by list equality, and config as the section hash
     * of the serialized config.
     */
    record Guard(Object resources, java.util.Map<Object, java.util.List<?>> patterns,
                 String config) {}

    /**
     * Weak keys let a finished audit be collected together with its guard; the synchronized
     * wrapper serializes access to the map.
     */
    static final Map<PackRecipeAudit, Guard> GUARDS =
            Collections.synchronizedMap(new WeakHashMap<>());


    /**
     * Every pinned value below (sections, fingerprints, hashes, edges) is read from this one
     * object.
     */
    static JsonObject plan() {
        return DimDoorsSourcePins.DATA;
    }

    static void require(boolean condition, String failure) {
        if (!condition) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Used as a sort key, so the order of block states depends only on their JSON content and not
     * on registry iteration order.
     */
    static String canonical(JsonElement value) {
        return PackRecipeAudit.canonical(value).toString();
    }

    /**
     * The hash is taken over the same numericCanonical form that bind uses for its equality check,
     * so the comparison and the fingerprint see one value.
     */
    static String sectionHash(JsonElement snapshotValue) {
        return PackRecipeAudit.jsonHash(DimDoorsSourcePins.numericCanonical(snapshotValue));
    }

    /**
     * Reads the static GSON field of the config class reflectively and serializes the live config
     * with it, so the JSON follows that Gson's settings. A missing field throws
     * NoSuchFieldException.
     */
    static JsonObject config() throws Exception {
        ModConfig config = DimensionalDoors.getConfig();
        Field instance = config.getClass().getDeclaredField("GSON");
        instance.setAccessible(true);
        return ((Gson) instance.get(null)).toJsonTree(config).getAsJsonObject();
    }

    static JsonObject blockFacts(PackRecipeAudit audit, Block block) {
        JsonObject result = new JsonObject();
        result.addProperty("class", block.getClass().getName());
        result.addProperty("item", PackRecipeAudit.id(block.asItem()));
        result.addProperty("state_count", block.getStateDefinition().getPossibleStates().size());
        result.add("default_state", BlockState.CODEC.encodeStart(audit.ops,
                block.defaultBlockState()).getOrThrow());
        ArrayList<JsonElement> states = new ArrayList<>();
        for (BlockState state : block.getStateDefinition().getPossibleStates()) {
            states.add(BlockState.CODEC.encodeStart(audit.ops, state).getOrThrow());
        }
        // Sorting by canonical JSON makes the state list comparable with the pinned list element
        // by element in difference.
        states.sort(Comparator.comparing(DimDoorsRecipeEconomy::canonical));
        JsonArray nativeStates = new JsonArray();
        states.forEach(nativeStates::add);
        result.add("all_native_block_states", nativeStates);

        // The key is only recorded when present, and resolved_EMPTY_singleton compares by
        // reference, so only the shared LootTable.EMPTY instance counts.
        Optional<ResourceKey<LootTable>> lootKey = block.getLootTable();
        result.addProperty("native_loot_key_present", lootKey.isPresent());
        if (lootKey.isPresent()) {
            result.addProperty("native_loot_key", lootKey.get().identifier().toString());
            result.addProperty("resolved_EMPTY_singleton", audit.server.reloadableRegistries()
                    .getLootTable(lootKey.get()) == LootTable.EMPTY);
        }
        return result;
    }

    /**
     * Only tags whose ids are keys of selected are expanded, with member ids sorted. A selected
     * tag that is not registered yields an empty array, the same as an empty tag. Output keys
     * follow selected's order. A member with no registry key makes orElseThrow throw.
     */
    static <T> JsonObject selectedTags(HolderLookup.RegistryLookup<T> lookup, JsonObject selected) {
        TreeMap<String, JsonArray> maximal = new TreeMap<>();
        for (HolderSet.Named<T> tag : lookup.listTags().toList()) {
            String id = tag.key().location().toString();
            if (!selected.has(id)) {
                continue;
            }
            TreeSet<String> members = new TreeSet<>();
            for (var member : tag) {
                members.add(member.unwrapKey().orElseThrow()
                        .identifier().toString());
            }
            JsonArray array = new JsonArray();
            members.forEach(array::add);
            maximal.put(id, array);
        }
        JsonObject result = new JsonObject();
        for (String id : selected.keySet()) {
            result.add(id, maximal.getOrDefault(id, new JsonArray()));
        }
        return result;
    }

    /**
     * Must yield exactly the five section keys that bind compares with the plan. Items, blocks and
     * loot tables are filtered by the dimdoors: id prefix.
     */
    static JsonObject snapshot(PackRecipeAudit audit) throws Exception {
        JsonObject pinnedSections = plan().getAsJsonObject("sections");
        JsonObject result = new JsonObject();
        JsonObject registry = new JsonObject();
        JsonObject itemClasses = new JsonObject();
        JsonObject itemRemainders = new JsonObject();
        JsonObject maxStacks = new JsonObject();
        JsonObject cookingFuel = new JsonObject();
        for (var entry : BuiltInRegistries.ITEM) {
            Item item = entry;
            String id = PackRecipeAudit.id(item);
            if (!id.startsWith("dimdoors:")) {
                continue;
            }
            itemClasses.addProperty(id, item.getClass().getName());
            ItemStack stack = new ItemStack(item);
            // A null remainder is encoded as ItemStack.EMPTY, so every dimdoors item gets a
            // remainder entry.
            ItemStackTemplate remainder = stack.getCraftingRemainder();
            itemRemainders.add(id, ItemStack.OPTIONAL_CODEC.encodeStart(audit.ops,
                    remainder == null ? ItemStack.EMPTY : remainder.create()).getOrThrow());
            maxStacks.addProperty(id, stack.getMaxStackSize());
            // Only the presence of the COOKING_FUEL component is recorded, not its value.
            cookingFuel.addProperty(id, stack.has(DataComponents.COOKING_FUEL));
        }
        registry.add("item_classes", itemClasses);
        JsonObject blocks = new JsonObject();
        for (Block block : BuiltInRegistries.BLOCK) {
            String id = BuiltInRegistries.BLOCK.getKey(block).toString();
            if (id.startsWith("dimdoors:")) {
                blocks.add(id, blockFacts(audit, block));
            }
        }
        registry.add("blocks", blocks);
        result.add("dimdoors/registry-and-doors", registry);

        JsonObject decay = new JsonObject();
        JsonObject applicable = new JsonObject();
        // Placement keys read as "registry / identifier". A pattern listed under several
        // placements is encoded once under its id, and each placement keeps a sorted id list.
        for (var placement : Decay.DecayLoader.getPatterns().entrySet()) {
            String placementId = placement.getKey().registry() + " / " + placement.getKey().identifier();
            TreeSet<String> patternIds = new TreeSet<>();
            for (var holder : placement.getValue()) {
                String patternId = holder.id().toString();
                patternIds.add(patternId);
                decay.add(patternId, DecayPattern.CODEC.encodeStart(audit.ops, holder.value()).getOrThrow());
            }
            JsonArray ids = new JsonArray();
            patternIds.forEach(ids::add);
            applicable.add(placementId, ids);
        }
        JsonObject decaySection = new JsonObject();
        decaySection.add("patterns", decay);
        decaySection.add("applicable", applicable);
        result.add("dimdoors/decay-patterns", decaySection);

        JsonObject lootTables = new JsonObject();
        for (var table : audit.server.reloadableRegistries().lookup()
                .lookupOrThrow(Registries.LOOT_TABLE).listElements().toList()) {
            String id = table.key().identifier().toString();
            if (id.startsWith("dimdoors:")) {
                lootTables.add(id, LootTable.DIRECT_CODEC
                        .encodeStart(audit.ops, table.value()).getOrThrow());
            }
        }
        result.add("dimdoors/loot-tables", lootTables);

        JsonObject tuning = new JsonObject();
        tuning.add("config", config());
        tuning.add("item_remainders", itemRemainders);
        tuning.add("maximum_stacks", maxStacks);
        result.add("dimdoors/config-and-remainders", tuning);

        JsonObject tags = new JsonObject();
        // The tag selection comes from the plan itself, so the snapshot contains exactly the tags
        // the pin names; only their members come from the runtime.
        JsonObject policy = pinnedSections.getAsJsonObject("dimdoors/tags-and-fuel-policy");
        tags.add("item_tags", selectedTags(audit.server.registryAccess()
                .lookupOrThrow(Registries.ITEM), policy.getAsJsonObject("item_tags")));
        tags.add("block_tags", selectedTags(audit.server.registryAccess()
                .lookupOrThrow(Registries.BLOCK), policy.getAsJsonObject("block_tags")));
        tags.add("fluid_tags", selectedTags(audit.server.registryAccess()
                .lookupOrThrow(Registries.FLUID), policy.getAsJsonObject("fluid_tags")));
        tags.add("default_cooking_fuel_component_present", cookingFuel);
        // A constant that the pinned section must also hold for the section to match.
        tags.addProperty("fuel_cost_used_in_certificate", false);
        result.add("dimdoors/tags-and-fuel-policy", tags);
        return result;
    }

    /**
     * Copies each placement's list into a new map, so equals in parametersMatch compares the
     * contents seen at bind with the current contents element by element.
     */
    static java.util.Map<Object, java.util.List<?>> patternReferences() {
        HashMap<Object, java.util.List<?>> copy = new HashMap<>();
        for (var entry : Decay.DecayLoader.getPatterns().entrySet()) {
            copy.put(entry.getKey(), java.util.List.copyOf(entry.getValue()));
        }
        return copy;
    }

    /**
     * The item ids in the pinned registry section must appear neither in RecycleEconomy.droppable
     * nor among the keys of its weights.
     */
    static boolean rewardExcluded() {
        Set<String> minted = plan().getAsJsonObject("sections")
                .getAsJsonObject("dimdoors/registry-and-doors")
                .getAsJsonObject("item_classes").keySet();
        return Collections.disjoint(minted, RecycleEconomy.droppable)
                && Collections.disjoint(minted, RecycleEconomy.weights.keySet());
    }

    /**
     * Depth-first search that returns only the first mismatch path, or "" when the values are
     * equal. Objects are walked over the sorted union of their keys, and arrays by index after a
     * size check. Example: actual {"a":1}, expected {"a":2}, path "x" recurses on 1 vs 2 with path
     * "x/a" and returns "x/a actual=1 expected=2".
     */
    static String difference(JsonElement actual, JsonElement expected, String path) {
        if (Objects.equals(actual, expected)) {
            return "";
        }
        // A key present on only one side reaches here as a null child.
        if (actual == null || expected == null) {
            return path + " missing/extra field";
        }
        if (actual.isJsonObject() && expected.isJsonObject()) {
            TreeSet<String> keys = new TreeSet<>();
            keys.addAll(actual.getAsJsonObject().keySet());
            keys.addAll(expected.getAsJsonObject().keySet());
            for (String key : keys) {
                String found = difference(actual.getAsJsonObject().get(key),
                        expected.getAsJsonObject().get(key), path + "/" + key);
                if (!found.isEmpty()) {
                    return found;
                }
            }
        } else if (actual.isJsonArray() && expected.isJsonArray()) {
            if (actual.getAsJsonArray().size() != expected.getAsJsonArray().size()) {
                return path + " count actual=" + actual.getAsJsonArray().size()
                        + " expected=" + expected.getAsJsonArray().size();
            }
            for (int i = 0; i < actual.getAsJsonArray().size(); i++) {
                String found = difference(actual.getAsJsonArray().get(i),
                        expected.getAsJsonArray().get(i), path + "/" + i);
                if (!found.isEmpty()) {
                    return found;
                }
            }
        }
        // Values of mixed types, or containers with no differing child, fall through to a
        // whole-value report, each side cut to 160 characters.
        String left = actual.toString();
        String right = expected.toString();
        return path + " actual=" + left.substring(0, Math.min(160, left.length()))
                + " expected=" + right.substring(0, Math.min(160, right.length()));
    }

    static void bind(PackRecipeAudit audit) throws Exception {
        // toRealPath resolves links and throws if the jar path does not exist.
        Path artifact = ModList.getModFileById("dimdoors").getFile().getFilePath().toRealPath();
        require(Files.isRegularFile(artifact), "Exact top-level raw DimDoors artifact required");
        String production = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(Files.readAllBytes(artifact)));
        require(production.equals(plan().get("production_sha256").getAsString()),
                "Unreviewed DimDoors production artifact");
        // Runs before the snapshot, so a reward conflict fails fast without building the five
        // sections.
        require(rewardExcluded(), "New DD items remain nonreward until acquisition/loot review");

        JsonObject runtime = snapshot(audit);
        JsonObject sections = plan().getAsJsonObject("sections");
        // An extra or missing section key fails before any content comparison.
        require(runtime.keySet().equals(sections.keySet()), "Exact five DimDoors section keys");
        for (var entry : runtime.entrySet()) {
            // The failure message appends the first differing path found by difference.
            require(DimDoorsSourcePins.numericCanonical(entry.getValue())
                            .equals(DimDoorsSourcePins.numericCanonical(
                                    sections.get(entry.getKey()))),
                    "Source-bound DimDoors section differs: " + entry.getKey()
                            + " / " + difference(entry.getValue(),
                            sections.get(entry.getKey()), entry.getKey()));
            String fingerprint = sectionHash(entry.getValue());
            require(fingerprint.equals(plan().getAsJsonObject("section_fingerprints")
                            .get(entry.getKey()).getAsString()),
                    "Source-derived DimDoors section hash differs: " + entry.getKey());
            // The fingerprint is stored only after both the content check and the hash check pass
            // for that section.
            audit.dataFingerprints.put(entry.getKey(), fingerprint);
        }

        // Edges are added only after every section check passes, so a mismatch leaves the graph
        // unchanged.
        for (JsonElement extra : plan().getAsJsonArray("extra_edges")) {
            JsonObject edge = extra.getAsJsonObject();
            audit.graph.add(edge.get("source").getAsString(),
                    terms(audit, edge.getAsJsonArray("inputs")),
                    terms(audit, edge.getAsJsonArray("outputs")));
        }
        // The guard is recorded last and holds the state seen at bind time for parametersMatch.
        GUARDS.put(audit, new Guard(audit.server.getResourceManager(),
                patternReferences(), sectionHash(config())));
        audit.notes.add("DimDoors exact source/native profile:17 true loom recipes preserve "
                + "actual consumed stack remainders; source block mining/decay/double outputs/"
                + "pocket repaint and retained RiftRemover loot are conservative item constraints. "
                + "Fuel/time costs are omitted. New DD IDs remain nonreward; creative ceilings "
                + "are not recycler payouts. Core11 generated-door loot is bound to all109 actual "
                + "registered pairs; actual breaking and inactive painting status remain separate "
                + "gameplay acceptance gates.");
    }

    /**
     * Each term needs a positive count and at least one choice, and every choice must already be a
     * node in audit.graph.values. Example: {"choices":["a","b"],"count":2} becomes Term([a, b], 2)
     * only if both a and b are known nodes.
     */
    static java.util.List<EconomyGraph.Term> terms(PackRecipeAudit audit, JsonArray values) {
        ArrayList<EconomyGraph.Term> result = new ArrayList<>();
        for (JsonElement element : values) {
            JsonObject term = element.getAsJsonObject();
            ArrayList<String> choices = new ArrayList<>();
            for (JsonElement choice : term.getAsJsonArray("choices")) {
                String node = choice.getAsString();
                require(audit.graph.values.containsKey(node),
                        "Unmodelled DD monetary node " + node);
                choices.add(node);
            }
            long count = term.get("count").getAsLong();
            require(count > 0 && !choices.isEmpty(), "Exact positive DD graph term");
            result.add(new EconomyGraph.Term(choices, count));
        }
        return result;
    }

    /**
     * Returns false when the audit was never bound, the resource manager instance changed, any
     * pattern list changed, the config hash moved, or the reward exclusion no longer holds. Any
     * thrown error also gives false instead of propagating.
     */
    static boolean parametersMatch(PackRecipeAudit audit) {
        try {
            Guard guard = GUARDS.get(audit);
            return guard != null
                    && guard.resources() == audit.server.getResourceManager()
                    && guard.patterns().equals(patternReferences())
                    && guard.config().equals(sectionHash(config()))
                    && rewardExcluded();
        } catch (Throwable problem) {
            return false;
        }
    }

    static void craft(PackRecipeAudit audit, String holder, String serializer, JsonObject source) {
        JsonObject pins = plan().getAsJsonObject("loom_recipe_hashes");
        // The effective recipe JSON must hash to the value pinned for this holder id before any
        // modelling happens.
        require(pins.has(holder) && pins.get(holder).getAsString().equals(PackRecipeAudit.jsonHash(source)),
                "Unreviewed effective DimDoors loom holder " + holder);
        java.util.List<EconomyGraph.Term> slots = switch (serializer) {
            case "dimdoors:shaped_tesselating" -> audit.shaped(source);
            case "dimdoors:shapeless_tesselating" -> audit.shapeless(source);
            default -> throw new IllegalArgumentException("Unsupported DimDoors serializer " + serializer);
        };
        // A loom grid holds at most nine slots, and the recipe needs at least one.
        require(!slots.isEmpty() && slots.size() <= 9, "Exact loom occupied slot geometry");

        ArrayList<EconomyGraph.Term> consumed = new ArrayList<>();
        ArrayList<EconomyGraph.Term> produced = new ArrayList<>();
        produced.add(audit.result(source.get("result")));
        for (EconomyGraph.Term slot : slots) {
            // Every slot must be one literal item with count 1, so each consumed term is one unit
            // of one item.
            require(slot.count() == 1 && slot.choices().size() == 1,
                    "Reviewed17 loom slots are exact literal single-item predicates");
            String input = slot.choices().getFirst();
            require(!input.contains("|"), "No invented component fallback in reviewed loom slots");
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(input));
            // The id round-trip rejects an input that does not resolve to a registered item under
            // the same id.
            require(PackRecipeAudit.id(item).equals(input), "Registered exact loom input");
            ItemStack stack = new ItemStack(item);
            ItemStackTemplate remainder = stack.getCraftingRemainder();
            ItemStack expectedRemainder = remainder == null ? ItemStack.EMPTY : remainder.create();
            // LoomCrafting.consumeOne on a one-item stack must empty it and return the same
            // remainder that getCraftingRemainder predicts, or the pinned model no longer applies.
            ItemStack actualRemainder = LoomCrafting.consumeOne(stack);
            require(stack.isEmpty() && ItemStack.matches(actualRemainder, expectedRemainder),
                    "Native full loom consume/remainder changed");
            consumed.add(new EconomyGraph.Term(input, 1L));
            // A non-empty remainder is registered as a state and becomes an extra produced term
            // with its own count.
            if (!actualRemainder.isEmpty()) {
                audit.addState(actualRemainder);
                produced.add(new EconomyGraph.Term(audit.node(actualRemainder),
                        actualRemainder.getCount()));
            }
        }
        // Each holder gets one edge with a fixed id built from the holder name, so all consumed
        // slots and all outputs share a single transition.
        audit.graph.add("dimdoors/loom/" + holder + "/native-branch-1", consumed, produced);
    }

    private DimDoorsRecipeEconomy() {}
}
