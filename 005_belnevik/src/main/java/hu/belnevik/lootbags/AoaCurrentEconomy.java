/*
 * Checks at server start that the aoa3 mod's jar, selected class files, the Luck attribute range,
 * its registered items, recipes and loot tables all match a JSON contract bundled with this mod.
 * It then feeds that mod's machine edges, cap values and infusion recipes into the audit's shared
 * economy graph. bind builds one Session, whose constructor runs every identity check and seeds
 * the graph. adapt is then called for each recipe during the audit's recipe walk, and finish is
 * called once at the end to expand deferred infusions and write a witness file. Any mismatch
 * throws IllegalStateException and stops the audit.
 */
package hu.belnevik.lootbags;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

final class AoaCurrentEconomy {

    /**
     * Classpath location of the contract; the parsed contract's hash becomes contractHash and is
     * stored in the witnesses.
     */
    static final String RESOURCE = "/lootbags/aoa-current-source-contract.json";

    private AoaCurrentEconomy() {
    }

    /**
     * All checks run in the Session constructor, so a returned Session has already passed every
     * identity, range, recipe and loot table comparison.
     */
    static Session bind(PackRecipeAudit audit) throws Exception {
        return new Session(audit);
    }

    /**
     * Holds the state shared across calls: the constructor runs first, adapt runs once per recipe
     * and fills seen and pendingInfusions, and finish runs last and consumes both; witnesses
     * collects evidence from every stage.
     */
    static final class Session {

        final PackRecipeAudit audit;
        final JsonObject model;
        /**
         * Sorted set of aoa3 recipe ids passed to adapt; add returning false is how duplicates are
         * caught, and finish requires it to equal the contract's recipe keys.
         */
        final Set<String> seen = new TreeSet<>();
        /**
         * Infusion recipes wait here until finish; the TreeMap makes them expand into graph edges
         * in sorted id order, whatever order adapt saw them in.
         */
        final Map<String, JsonObject> pendingInfusions = new TreeMap<>();
        /**
         * Written to qa/aoa-source-adapter-witnesses.json and hashed into the audit's data
         * fingerprints by finish.
         */
        final JsonObject witnesses = new JsonObject();
        final String contractHash;

        Session(PackRecipeAudit audit) throws Exception {
            this.audit = audit;
            // The constructor reads the recipe manager, registries and loot tables, so it refuses
            // to run off the server thread.
            if (!audit.server.isSameThread()) {
                throw new IllegalStateException("AoA source audit requires server main thread");
            }
            // getResourceAsStream returns null for an absent resource, which is turned into a hard
            // failure rather than an empty contract.
            try (InputStream in = AoaCurrentEconomy.class.getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    throw new IllegalStateException("Missing reviewed AoA contract");
                }
                model = JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // Computed from the parsed JSON object, not from the raw resource bytes.
            contractHash = PackRecipeAudit.jsonHash(model);
            IModFileInfo info = ModList.getModFileById("aoa3");
            if (info == null) {
                throw new IllegalStateException("AoA recipes without exact bound module");
            }
            IModFile file = info.getFile();
            Path jar = file.getFilePath();
            // The whole mod jar is read into memory and hashed; sha yields lowercase hex, so the
            // contract's jar_sha256 must be lowercase hex too.
            if (!Files.isRegularFile(jar) || !sha(Files.readAllBytes(jar)).equals(
                    model.get("jar_sha256").getAsString())) {
                throw new IllegalStateException("AoA physical JAR differs from reviewed source contract");
            }
            // Each jar_content key is a path inside the mod file, and its value is the expected
            // SHA-256 of that single entry.
            for (Map.Entry<String, JsonElement> entry : model.getAsJsonObject("jar_content")
                    .entrySet()) {
                Path path = file.findResource(entry.getKey());
                if (!Files.isRegularFile(path) || !sha(Files.readAllBytes(path)).equals(
                        entry.getValue().getAsString())) {
                    throw new IllegalStateException("AoA exact class/resource pin differs: "
                            + entry.getKey());
                }
            }
            for (Map.Entry<String, JsonElement> engine : model.getAsJsonObject("engine_pins")
                    .entrySet()) {
                // Turns a resource path into a binary class name, for example "a/b/C.class"
                // becomes "a.b.C".
                String binary = engine.getKey().replace('/', '.').replaceAll("\\.class$", "");
                // Loading with initialize set to false avoids running static initializers; the
                // class's own .class bytes are then read through the leading-slash absolute
                // resource path.
                try (InputStream in = Class.forName(binary, false, Attributes.class.getClassLoader())
                        .getResourceAsStream("/" + engine.getKey())) {
                    if (in == null || !sha(in.readAllBytes()).equals(engine.getValue()
                            .getAsString())) {
                        throw new IllegalStateException("AoA Luck/loot engine class pin differs: "
                                + binary);
                    }
                }
            }
            // A second mod, named by the contract's modid, owns the attribute range rule; its jar
            // and class pins are checked the same way as the aoa3 ones.
            JsonObject range = model.getAsJsonObject("legacy_attribute_bounds");
            IModFileInfo ownerInfo = ModList.getModFileById(range.get("modid").getAsString());
            if (ownerInfo == null || !sha(Files.readAllBytes(ownerInfo.getFile().getFilePath())).equals(
                    range.get("jar_sha256").getAsString())) {
                throw new IllegalStateException(
                        "AoA reviewed Legacy AttributeFix owner artifact differs");
            }
            for (Map.Entry<String, JsonElement> pin : range.getAsJsonObject("class_pins")
                    .entrySet()) {
                Path path = ownerInfo.getFile().findResource(pin.getKey());
                if (!Files.isRegularFile(path) || !sha(Files.readAllBytes(path)).equals(
                        pin.getValue().getAsString())) {
                    throw new IllegalStateException(
                        "AoA Legacy AttributeFix owner class pin differs: " + pin.getKey());
                }
            }
            // The owner's rule class is only reachable reflectively.
            Class<?> classRules = Class.forName(
                    "hu.belnevik.legacypreservation.a.LegacyAttributeBounds", false,
                    PackRecipeAudit.class.getClassLoader());
            // The static applied() must return Boolean.TRUE; false or null both fail.
            if (!Boolean.TRUE.equals(classRules.getMethod("applied").invoke(null))) {
                throw new IllegalStateException(
                        "AoA reviewed Legacy AttributeFix rule was not applied");
            }
            JsonObject expected = range.getAsJsonObject("rule");
            Object matched = null;
            // Scans the static RULES list for entries whose key() equals the contract key; exactly
            // one match is allowed, and a second match throws at once.
            for (Object candidate : (List<?>) classRules.getField("RULES").get(null)) {
                if (candidate.getClass().getMethod("key").invoke(candidate)
                        .equals(expected.get("key").getAsString())) {
                    if (matched != null) {
                        throw new IllegalStateException("Duplicate source Luck rule");
                    }
                    matched = candidate;
                }
            }
            // min and max are read reflectively as Number and compared with exact double
            // inequality, so any difference, however small, fails.
            if (matched == null || ((Number) matched.getClass().getMethod("min").invoke(matched))
                    .doubleValue() != expected.get("min").getAsDouble()
                    || ((Number) matched.getClass().getMethod("max").invoke(matched))
                    .doubleValue() != expected.get("max").getAsDouble()) {
                throw new IllegalStateException("AoA Legacy source Luck rule differs");
            }
            // The live Luck attribute must carry the same bounds, which shows the rule actually
            // reached the registered attribute; the default value is only printed for diagnosis.
            RangedAttribute luck = (RangedAttribute) Attributes.LUCK.value();
            if (luck.getMinValue() != expected.get("min").getAsDouble()
                    || luck.getMaxValue() != expected.get("max").getAsDouble()) {
                throw new IllegalStateException(
                        "AoA effective Luck differs from exact Legacy source rule: min="
                                + luck.getMinValue() + " max=" + luck.getMaxValue()
                                + " default=" + luck.getDefaultValue());
            }
            // The file name picks "fixed" or "original" from audit.drawersRepaired and appends
            // audit.resourceSuffix(); with drawersRepaired true and a suffix of "-a", the path is
            // /lootbags/economy-potentials-fixed-a.json.
            String potentialsPath = "/lootbags/economy-potentials-"
                    + (audit.drawersRepaired ? "fixed" : "original")
                    + audit.resourceSuffix() + ".json";
            try (InputStream in = AoaCurrentEconomy.class.getResourceAsStream(potentialsPath)) {
                if (in == null) {
                    throw new IllegalStateException(
                            "AoA Extraction needs reviewed potential map " + potentialsPath);
                }
                JsonObject potentials = JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // The map is read only to confirm that the lava key exists with a value of exactly
                // 0; nothing else from it is kept.
                if (!potentials.has("fluid/minecraft:lava") || potentials.get(
                        "fluid/minecraft:lava").getAsLong() != 0L) {
                    throw new IllegalStateException(
                            "AoA Extraction type projection requires reviewed zero lava potential");
                }
            }
            // Maps each aoa3 item id to its runtime Java class name, so an added or removed item,
            // or a changed item class, breaks the equality below.
            JsonObject actualItems = new JsonObject();
            BuiltInRegistries.ITEM.forEach(item -> {
                String id = PackRecipeAudit.id(item);
                if (id.startsWith("aoa3:")) {
                    actualItems.addProperty(id, item.getClass().getName());
                }
            });
            if (!actualItems.equals(model.getAsJsonObject("registered_items"))) {
                throw new IllegalStateException("AoA actual item class domain differs");
            }
            JsonObject actual = new JsonObject();
            // Each aoa3 recipe is re-encoded with DIRECT_CODEC through audit.ops, so a data pack
            // that overrides, adds or removes an aoa3 recipe fails the comparison.
            for (RecipeHolder<?> holder : audit.server.getRecipeManager().getRecipes()) {
                String id = holder.id().identifier().toString();
                if (id.startsWith("aoa3:")) {
                    actual.add(id, Recipe.DIRECT_CODEC.encodeStart(audit.ops, holder.value())
                            .getOrThrow());
                }
            }
            if (!actual.equals(model.getAsJsonObject("recipes"))) {
                throw new IllegalStateException("AoA source recipe set/body differs");
            }

            // Non-crafting machine edges come straight from the contract; terms rejects any item
            // or fluid id that is not registered.
            for (JsonElement element : model.getAsJsonArray("noncraft_edges")) {
                JsonObject edge = element.getAsJsonObject();
                audit.graph.add(edge.get("source").getAsString(), terms(edge.getAsJsonArray("inputs")),
                        terms(edge.getAsJsonArray("outputs")));
            }
            // Infusion expansion below admits one target per edge (target_slot_limit 1), so the
            // contract must declare the same bound.
            if (model.getAsJsonObject("infusion_admission").get("max_target_count")
                    .getAsInt() != 1) {
                throw new IllegalStateException("Unreviewed source Infusion slot count bound");
            }
            // The contract's cap proposals must match these reviewed ceilings exactly.
            JsonObject caps = model.getAsJsonObject("source_new_cap_ceiling_proposals");
            // Both the key set and every value must match the contract, so changing a cap means
            // editing this table and the contract together.
            TreeMap<String, Long> reviewedCaps = new TreeMap<>();
            reviewedCaps.put("aoa3:lotto_totem", 10_000_000L);
            reviewedCaps.put("aoa3:deep_case", 5_000_000L);
            for (String color : List.of("blue", "green", "purple", "red", "white", "yellow")) {
                reviewedCaps.put("aoa3:" + color + "_crystal", 3_000_000L);
                reviewedCaps.put("aoa3:" + color + "_gemstones", 3_000_000L);
                reviewedCaps.put("aoa3:" + color + "_crystal_ore", 1_533_000_000L);
            }
            reviewedCaps.put("aoa3:weapons_case", 15_000_000L);
            reviewedCaps.put("aoa3:varsium_ingot", 5_357_145L);
            reviewedCaps.put("aoa3:varsium_ore", 5_357_145L);
            if (!caps.keySet().equals(reviewedCaps.keySet())) {
                throw new IllegalStateException("Unreviewed AoA finite cap keyset");
            }
            for (Map.Entry<String, Long> capability : reviewedCaps.entrySet()) {
                // caps.get cannot return null here because the key sets were just shown to be
                // equal.
                if (caps.get(capability.getKey()).getAsLong() != capability.getValue()) {
                    throw new IllegalStateException("Unreviewed AoA finite cap value: "
                            + capability.getKey());
                }
            }
            // A default cod stack must carry the FOOD component; the result is recorded as
            // source_zero_FOOD_witness.
            if (!new ItemStack(Items.COD).has(DataComponents.FOOD)) {
                throw new IllegalStateException("AoA source zero FOOD witness differs");
            }
            JsonObject tables = new JsonObject();
            for (Map.Entry<String, JsonElement> recipe : model.getAsJsonObject(
                    "source_bound_loot_tables").entrySet()) {
                ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
                        Identifier.parse(recipe.getKey()));
                // An unknown key resolves to LootTable.EMPTY, so the identity comparison is what
                // detects a missing table.
                LootTable table = audit.server.reloadableRegistries().getLootTable(key);
                if (table == LootTable.EMPTY) {
                    throw new IllegalStateException("Missing AoA source table " + recipe.getKey());
                }
                JsonElement body = LootTable.DIRECT_CODEC.encodeStart(audit.ops, table).getOrThrow();
                // Bodies are compared by jsonHash rather than JsonElement.equals, and the
                // re-encoded body is kept as witness evidence.
                if (!PackRecipeAudit.jsonHash(body).equals(
                        PackRecipeAudit.jsonHash(recipe.getValue()))) {
                    throw new IllegalStateException(
                            "AoA exact canonical source native loot body differs: "
                            + recipe.getKey());
                }
                tables.add(recipe.getKey(), body);
            }
            // Runs after the machine edges are added; every capped item must already hold exactly
            // 1,000,000 in graph.values (an absent key reads as -1 and fails), and that value is
            // then replaced by the contract ceiling, e.g. aoa3:deep_case goes from 1,000,000 to
            // 5,000,000.
            for (Map.Entry<String, JsonElement> cap : caps.entrySet()) {
                long baseline = audit.graph.values.getOrDefault(cap.getKey(), -1L);
                if (baseline != 1_000_000L) {
                    throw new IllegalStateException("AoA new item initial cap differs: "
                            + cap.getKey());
                }
                audit.graph.values.put(cap.getKey(), cap.getValue().getAsLong());
            }
            witnesses.add("source_bound_loot_tables", tables);
            witnesses.add("source_new_cap_ceiling_proposals", caps);
            witnesses.addProperty("source_zero_FOOD_witness", true);
            witnesses.addProperty("source_contract", contractHash);
            witnesses.add("infusion_admission", model.get("infusion_admission"));
            witnesses.add("machine_edges", model.get("noncraft_edges"));
            witnesses.add("external_producer_provenance", model.get("provenance"));
            witnesses.add("scope", model.get("scope"));
        }

        /**
         * Converts contract entries of the form {choices, count} into graph terms, keeping choice
         * order; every choice must name a registered item, or a registered fluid when prefixed
         * "fluid/".
         */
        List<EconomyGraph.Term> terms(JsonArray array) {
            ArrayList<EconomyGraph.Term> result = new ArrayList<>();
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                ArrayList<String> choices = new ArrayList<>();
                for (JsonElement choice : object.getAsJsonArray("choices")) {
                    String identity = choice.getAsString();
                    if (identity.startsWith("fluid/")) {
                        // substring(6) strips the "fluid/" prefix, so "fluid/minecraft:lava" is
                        // looked up as minecraft:lava.
                        if (!BuiltInRegistries.FLUID.containsKey(
                                Identifier.parse(identity.substring(6)))) {
                            throw new IllegalStateException("Missing exact source fluid " + identity);
                        }
                    } else if (!BuiltInRegistries.ITEM.containsKey(Identifier.parse(identity))) {
                        throw new IllegalStateException("Missing exact source item " + identity);
                    }
                    choices.add(identity);
                }
                result.add(new EconomyGraph.Term(choices, object.get("count").getAsLong()));
            }
            return result;
        }

        /**
         * Returns false for non-aoa3 recipes without touching them; an aoa3 recipe must match its
         * contract body exactly and be seen only once before anything else happens.
         */
        boolean adapt(String id, String type, JsonObject recipe) {
            if (!id.startsWith("aoa3:")) {
                return false;
            }
            JsonElement exact = model.getAsJsonObject("recipes").get(id);
            if (exact == null || !exact.equals(recipe)) {
                throw new IllegalStateException("Unreviewed AoA recipe " + id);
            }
            if (!seen.add(id)) {
                throw new IllegalStateException("Duplicate AoA recipe " + id);
            }
            // Verified non-infusion aoa3 recipes return false; infusion recipes are held for
            // finish, and true signals that this class has taken them.
            if (!type.equals("aoa3:infusion")) {
                return false;
            }
            pendingInfusions.put(id, recipe);
            return true;
        }

        /**
         * Builds graph edges for one infusion recipe: every reagent is consumed at count 1,
         * possible crafting remainders are produced, and then either a conversion edge or one
         * imbuing edge per target node is added, with all evidence recorded under the recipe id.
         */
        void infusion(String id, JsonObject recipe) {
            JsonObject domainWitness = model.getAsJsonObject("reviewed_domains")
                    .getAsJsonObject(id);
            JsonObject witness = new JsonObject();
            witnesses.add(id, witness);
            ArrayList<EconomyGraph.Term> consumedIngredients = new ArrayList<>();
            ArrayList<EconomyGraph.Term> possibleRemainders = new ArrayList<>();
            JsonArray reagentWitnesses = new JsonArray();
            witness.add("reagents", reagentWitnesses);
            for (JsonElement value : recipe.getAsJsonArray("ingredients")) {
                // audit.ingredient resolves the ingredient JSON into a term whose choices are
                // graph node ids.
                EconomyGraph.Term consumed = audit.ingredient(value, 1L);
                consumedIngredients.add(consumed);
                JsonObject reagent = new JsonObject();
                reagent.add("ingredient", value);
                reagent.add("choices", new Gson().toJsonTree(consumed.choices()));
                TreeSet<String> remainders = new TreeSet<>();
                int remainderEnvelope = 1;
                for (String choice : consumed.choices()) {
                    ArrayList<ItemStack> representatives = new ArrayList<>();
                    // A choice containing "|" is not looked up as a plain item; stacks from
                    // audit.componentStates whose node equals the choice also count as
                    // representatives.
                    if (!choice.contains("|")
                            && BuiltInRegistries.ITEM.containsKey(Identifier.parse(choice))) {
                        representatives.add(new ItemStack(BuiltInRegistries.ITEM.getValue(
                                Identifier.parse(choice))));
                    }
                    for (ItemStack state : audit.componentStates) {
                        if (audit.node(state).equals(choice)) {
                            representatives.add(state);
                        }
                    }
                    // Without any concrete stack the remainder cannot be derived, so the reagent
                    // is rejected rather than treated as leaving nothing.
                    if (representatives.isEmpty()) {
                        throw new IllegalStateException(
                                "AoA reagent has no actual stack witness " + choice);
                    }
                    // Collects the crafting remainder of every representative; for example, if one
                    // representative leaves a stack of 3 and another leaves 1, both nodes are
                    // listed and the envelope becomes 3.
                    for (ItemStack representative : representatives) {
                        ItemStackTemplate template = representative.getItem().getCraftingRemainder();
                        if (template != null) {
                            ItemStack remainder = template.create();
                            if (!remainder.isEmpty()) {
                                remainders.add(audit.node(remainder));
                                remainderEnvelope = Math.max(remainderEnvelope, remainder.getCount());
                            }
                        }
                    }
                }
                if (!remainders.isEmpty()) {
                    // One term per reagent lists every possible remainder as alternatives, using
                    // the largest count seen, so the edge never undercounts what a reagent can
                    // leave behind.
                    possibleRemainders.add(new EconomyGraph.Term(List.copyOf(remainders), remainderEnvelope));
                }
                reagent.addProperty("remainder_count_envelope", remainderEnvelope);
                reagent.add("possible_remainders", new Gson().toJsonTree(remainders));
                reagentWitnesses.add(reagent);
            }
            JsonArray actualChoices = new JsonArray();
            for (EconomyGraph.Term consumed : consumedIngredients) {
                // Each reagent's choices are sorted before comparison, so only the order of
                // reagents, not the order of choices, has to match the contract's reagent_choices.
                actualChoices.add(new Gson().toJsonTree(new TreeSet<>(consumed.choices())));
            }
            witness.add("actual_reagent_choices", actualChoices);
            if (!actualChoices.equals(domainWitness.get("reagent_choices"))) {
                throw new IllegalStateException(
                        "AoA effective reagent source tag domain differs: " + id);
            }
            // Recipes with an "input" are conversions: the input must be a single non-empty stack,
            // and the edge consumes the reagents plus that input and produces the remainders, the
            // result, and any remainder of the input item.
            if (recipe.has("input")) {
                ArrayList<EconomyGraph.Term> consumed =
                        new ArrayList<>(consumedIngredients);
                ItemStack input = ItemStack.CODEC.parse(audit.ops, recipe.get("input"))
                        .getOrThrow();
                if (input.isEmpty() || input.getCount() != 1) {
                    throw new IllegalStateException("Unreviewed AoA conversion input quantity");
                }
                consumed.add(PackRecipeAudit.one(audit.node(input), 1L));
                ArrayList<EconomyGraph.Term> produced = new ArrayList<>(possibleRemainders);
                produced.add(audit.result(recipe.get("result")));
                ItemStackTemplate remainder = input.getItem().getCraftingRemainder();
                if (remainder != null) {
                    ItemStack stack = remainder.create();
                    if (!stack.isEmpty()) {
                        produced.add(PackRecipeAudit.one(audit.node(stack), stack.getCount()));
                    }
                }
                audit.graph.add(id, consumed, produced);
                witness.add("input", recipe.get("input"));
                witness.add("result", recipe.get("result"));
            } else {
                // Otherwise the recipe enchants a target item at the given level, so every stack
                // that can receive that enchantment becomes a candidate target.
                JsonObject infusion = recipe.getAsJsonObject("infusion");
                Holder<Enchantment> enchantment = audit.server.registryAccess()
                        .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(
                                ResourceKey.create(Registries.ENCHANTMENT,
                                        Identifier.parse(infusion.get("enchantment").getAsString())));
                int requestedLevel = infusion.get("level").getAsInt();
                JsonObject targetStacks = new JsonObject();
                ArrayList<ItemStack> representatives = new ArrayList<>();
                TreeMap<String, ItemStack> targets = new TreeMap<>();
                TreeSet<String> actualSupportedItems = new TreeSet<>();
                // Probes the default stack of every non-air item; the set of items the enchantment
                // accepts must equal the contract's supported_items.
                BuiltInRegistries.ITEM.forEach(item -> {
                    if (item != Items.AIR) {
                        ItemStack probe = new ItemStack(item);
                        representatives.add(probe);
                        if (enchantment.value().canEnchant(probe)) {
                            actualSupportedItems.add(PackRecipeAudit.id(item));
                        }
                    }
                });
                witness.add("default_supported_items", new Gson().toJsonTree(actualSupportedItems));
                if (!new Gson().toJsonTree(actualSupportedItems).equals(
                        domainWitness.get("supported_items"))) {
                    throw new IllegalStateException(
                            "AoA effective enchantment source supported-item domain differs: " + id);
                }
                // Component variants from the audit join the candidates at count 1, after all the
                // default registry stacks.
                for (ItemStack state : audit.componentStates) {
                    representatives.add(state.copyWithCount(1));
                }
                // Keep, per graph node, the enchantable target with the largest stack size.
                for (ItemStack entry : representatives) {
                    // A candidate is skipped if it cannot take the enchantment or already has it
                    // at the requested level or higher.
                    if (!enchantment.value().canEnchant(entry)
                            || EnchantmentHelper.getItemEnchantmentLevel(enchantment, entry) >= requestedLevel) {
                        continue;
                    }
                    boolean exactlyReviewed = true;
                    // A candidate carrying any other enchantment that is incompatible with this
                    // one is skipped.
                    for (Holder<Enchantment> current
                            : EnchantmentHelper.getEnchantmentsForCrafting(entry).keySet()) {
                        if (!current.equals(enchantment)
                                && !Enchantment.areCompatible(current, enchantment)) {
                            exactlyReviewed = false;
                            break;
                        }
                    }
                    if (!exactlyReviewed) {
                        continue;
                    }
                    ItemStack imbued = entry.copy();
                    imbued.enchant(enchantment, requestedLevel);
                    // Enchanting must leave the graph node unchanged, so an imbued item maps onto
                    // an existing node instead of creating a new one.
                    if (!audit.node(imbued).equals(audit.node(entry))) {
                        throw new IllegalStateException(
                                "AoA imbuing creates unreviewed graph facet: " + id
                                + " / " + audit.node(entry) + " -> " + audit.node(imbued));
                    }
                    // If two candidates share a node, the one with the larger max stack size is
                    // kept; on a tie the earlier candidate, in registry-then-component order,
                    // stays.
                    ItemStack current = targets.get(audit.node(entry));
                    if (current == null || entry.getMaxStackSize()
                            > current.getMaxStackSize()) {
                        targets.put(audit.node(entry), entry);
                    }
                }
                for (Map.Entry<String, ItemStack> target : targets.entrySet()) {
                    ItemStack producedTarget = target.getValue();
                    // The target slot holds one item, so a max stack of 64 gives 1 and a max stack
                    // of 1 also gives 1.
                    int producedCount = Math.min(producedTarget.getMaxStackSize(), 1);
                    ArrayList<EconomyGraph.Term> consumed =
                            new ArrayList<>(consumedIngredients);
                    consumed.add(PackRecipeAudit.one(target.getKey(), 1L));
                    ArrayList<EconomyGraph.Term> produced = new ArrayList<>(possibleRemainders);
                    produced.add(PackRecipeAudit.one(target.getKey(), producedCount));
                    ItemStackTemplate remainder = producedTarget.getItem().getCraftingRemainder();
                    if (remainder != null) {
                        ItemStack stack = remainder.create();
                        if (!stack.isEmpty()) {
                            produced.add(PackRecipeAudit.one(audit.node(stack), stack.getCount()));
                        }
                    }
                    // One edge per target node, with an id formed as recipe id plus "/copy/" plus
                    // the node id; it consumes and returns the same node, plus the reagents and
                    // remainders.
                    audit.graph.add(id + "/copy/" + target.getKey(), consumed, produced);
                    targetStacks.addProperty(target.getKey(), producedTarget.getMaxStackSize());
                }
                witness.add("target_max_stack", targetStacks);
                witness.add("infusion", infusion);
                witness.addProperty("target_slot_limit", 1);
                witness.add("default_supported_items", new Gson().toJsonTree(actualSupportedItems));
                witness.addProperty("component_projection", "same existing node retained; exact production target slot admits one; copied output count is min(item max,slot one); direct oversized QA injection is not a producer");
            }
            witnesses.add(id, witness);
        }

        void finish() throws Exception {
            // Catches any contract recipe that never reached adapt, since adapt already rejected
            // every recipe missing from the contract.
            if (!seen.equals(model.getAsJsonObject("recipes").keySet())) {
                throw new IllegalStateException("AoA source recipe completion differs");
            }
            ArrayList<String> errors = new ArrayList<>();
            // Failures are collected per infusion instead of stopping at the first one, so a
            // single run reports every failing recipe.
            for (Map.Entry<String, JsonObject> pending : pendingInfusions.entrySet()) {
                try {
                    infusion(pending.getKey(), pending.getValue());
                } catch (RuntimeException error) {
                    errors.add(pending.getKey() + ": " + error);
                }
            }
            audit.registries.put("aoa/source-recipes", seen.size());
            audit.notes.add("AoA source-bound Infusion/Extraction/Runation/Creation; harvest/fishing/spawn provenance outside closed item no-profit scope; original dimension acquisition gates retained");
            // The qa directory is resolved through the server's getFile and created if absent.
            Path qa = audit.server.getFile("qa");
            Files.createDirectories(qa);
            // The witness file is written before the error is thrown, so on failure it still
            // contains binding_errors next to the evidence that was gathered.
            if (!errors.isEmpty()) {
                witnesses.add("binding_errors", new Gson().toJsonTree(errors));
            }
            Files.writeString(qa.resolve("aoa-source-adapter-witnesses.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(witnesses) + "\n");
            if (!errors.isEmpty()) {
                throw new IllegalStateException("AoA family source-domain errors: " + errors);
            }
            // The fingerprint is recorded only when every infusion expanded without error.
            audit.dataFingerprints.put("aoa/source-machines-and-infusion",
                    PackRecipeAudit.jsonHash(witnesses));
        }
    }

    /**
     * Returns the SHA-256 digest of the bytes as lowercase hexadecimal, the form used for every
     * pin comparison above.
     */
    static String sha(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }
}
