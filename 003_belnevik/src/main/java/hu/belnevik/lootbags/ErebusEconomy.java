/*
 * Checks a fixed, hash-pinned set of Erebus recipes against their source JSON, adds their inputs
 * and outputs to the audit's economy graph, and records native behaviour as JSON witnesses. A
 * Session is created once per audit, and its constructor verifies the pinned class and resource
 * bytes before any recipe is touched. The caller then passes each recipe holder to adapt, which
 * checks it and dispatches on serializer type to a family routine. Each routine builds concrete
 * input stacks, runs the recipe's own matches, assemble and remainder code, and requires the
 * outcome to equal the source. Finally, finish compares seen ids and per-type counts with the
 * pins, and evidence returns copies of the gathered JSON.
 */
package hu.belnevik.lootbags;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import erebus.network.data.SprintLeggingsData;
import erebus.recipes.altar.MultiStackInput;
import erebus.recipes.altar.OfferingAltarRecipe;
import erebus.recipes.smoothie.SmoothieRecipe;
import erebus.recipes.smoothie.SmoothieRecipeInput;
import erebus.registries.data.ModDataComponents;

import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Static helpers shared by Session: term construction, SHA-256 hex hashing and the single failure
 * path used by every check.
 */
final class ErebusEconomy {
    /**
     * The Session constructor runs verifyInputs, so a changed pinned byte throws here, before any
     * recipe is adapted.
     */
    static Session bind(PackRecipeAudit audit) { return new Session(audit); }
    static EconomyGraph.Term one(String key, long quantity) { return new EconomyGraph.Term(key, quantity); }

    /**
     * Returns the SHA-256 digest as lowercase hex, 64 characters for any input, including an empty
     * array. The checked NoSuchAlgorithmException is rethrown unchecked.
     */
    static String hash(byte[] bytes) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)); }
        catch (Exception exception) { throw new IllegalStateException(exception); }
    }

    /**
     * Every check in this class funnels through here, so the first violated condition aborts the
     * whole audit instead of being recorded and skipped.
     */
    static void require(boolean proposition, String message) {
        if (!proposition) throw new IllegalStateException("Erebus: " + message);
    }

    /**
     * Holds per-audit state shared by all family routines. ledger maps recipe id to its re-encoded
     * source, witnesses maps id to native evidence, seen prevents an id being adapted twice, and
     * counts tallies recipes per serializer type for finish.
     */
    static final class Session {
        final PackRecipeAudit audit;
        /**
         * Captured once so that unchanged() can detect the server swapping in a new recipe
         * manager, for example after a reload.
         */
        final Object manager;
        final JsonObject ledger = new JsonObject();
        final JsonObject witnesses = new JsonObject();
        final Set<String> seen = new TreeSet<>();
        final Map<String, Integer> counts = new TreeMap<>();
        Session(PackRecipeAudit audit) { this.audit = audit; manager = audit.server.getRecipeManager(); verifyInputs(); }

        /**
         * Hashes every pinned class file and recipe resource inside the erebus mod file and
         * requires each hash to equal its pin. Paths are split on "/" into segments for
         * findResource. The catch also wraps the IllegalStateException thrown by require, so every
         * failure here surfaces as "Erebus source binding" with the specific message as its cause.
         */
        void verifyInputs() {
            try {
                IModFile mod = ModList.getModFileById("erebus").getFile();
                for (var pin : ErebusSourcePins.CLASSES.entrySet())
                    require(hash(Files.readAllBytes(mod.findResource(pin.getKey().split("/"))))
                            .equals(pin.getValue()), "unreviewed class " + pin.getKey());
                for (var pin : ErebusSourcePins.RECIPES.entrySet())
                    require(hash(Files.readAllBytes(mod.findResource(pin.getValue().path().split("/"))))
                            .equals(pin.getValue().sha256()), "unreviewed recipe resource " + pin.getKey());
            } catch (Exception exception) { throw new IllegalStateException("Erebus source binding", exception); }
        }

        /**
         * Compares by reference identity, not content: an equal but newly built manager still
         * counts as changed.
         */
        boolean unchanged() { return audit.server.getRecipeManager() == manager; }

        /**
         * Fails on an unregistered id rather than silently producing the registry's default item.
         * The stack has count 1 and default components.
         */
        ItemStack stack(String item) {
            Identifier id = Identifier.parse(item);
            require(BuiltInRegistries.ITEM.containsKey(id), "missing item " + item);
            return new ItemStack(BuiltInRegistries.ITEM.getValue(id));
        }

        /**
         * Rejects any ingredient that is not simple, so every later test depends only on the item
         * and not on its components.
         */
        Ingredient ingredient(JsonElement source) {
            Ingredient native_ = Ingredient.CODEC.parse(audit.ops, source).getOrThrow();
            require(native_.isSimple(), "unreviewed component-dependent ingredient " + source);
            return native_;
        }
        /**
         * Picks the first item listed by the ingredient whose fresh stack passes its test. It
         * returns EMPTY when none do, for example a tag that currently resolves to no items;
         * callers treat that as "item tags inactive" and skip the native checks.
         */
        ItemStack choose(JsonElement source) {
            Ingredient native_ = ingredient(source);
            return native_.items().map(holder -> new ItemStack(holder.value())).filter(native_::test).findFirst().orElse(ItemStack.EMPTY);
        }
        /**
         * Empty stacks are written as JSON null instead of going through the item codec.
         */
        JsonElement encoded(ItemStack stack) { return stack.isEmpty() ? JsonNull.INSTANCE
                : ItemStack.CODEC.encodeStart(audit.ops, stack).getOrThrow(); }
        JsonArray stacks(List<ItemStack> stacks) {
            JsonArray result = new JsonArray(); for (ItemStack stack : stacks) result.add(encoded(stack));
            return result;
        }
        /**
         * Gives the stack custom data and a custom name so that later full-component comparisons
         * fail if a recipe drops or rebuilds components instead of carrying them over.
         */
        void mark(ItemStack stack) {
            CompoundTag data = new CompoundTag(); data.putString("erebus_economy_witness", "preserve-native-components");
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
            stack.set(DataComponents.CUSTOM_NAME, Component.literal("Erebus native audit"));
        }
        /**
         * Requires before to be index-aligned with actual and at least as long. ItemStack.matches
         * compares item, count and components.
         */
        void unchangedInput(List<ItemStack> actual, List<ItemStack> before, String id) {
            for (int i = 0; i < actual.size(); i++)
                require(ItemStack.matches(actual.get(i), before.get(i)), "native input mutated " + id + "/" + i);
        }
        /**
         * Remainders are added first and the result last, each registered with addState before its
         * node is looked up. Empty stacks are skipped, so all-empty input gives an empty list.
         */
        List<EconomyGraph.Term> outputs(ItemStack result, List<ItemStack> remaining) {
            List<EconomyGraph.Term> terms = new ArrayList<>();
            for (ItemStack stack : remaining) if (!stack.isEmpty()) {
                audit.addState(stack); terms.add(one(audit.node(stack), stack.getCount()));
            }
            if (!result.isEmpty()) { audit.addState(result); terms.add(one(audit.node(result), result.getCount())); }
            return terms;
        }
        /**
         * The source result is decoded with the same ops as the recipe, so components declared in
         * JSON take part in the comparison.
         */
        void resultMatches(ItemStack actual, JsonElement source, String id) {
            ItemStack expected = ItemStack.CODEC.parse(audit.ops, source).getOrThrow();
            require(ItemStack.matches(actual, expected), "native result differs from source " + id);
        }

        /**
         * Returns false when the id has no pin and its type is outside the erebus namespace,
         * leaving that recipe to the caller's ordinary handling; an erebus-typed recipe without a
         * pin throws. For pinned ids it checks uniqueness, serializer and runtime class, then
         * decodes the pinned JSON and re-encodes it. It requires the canonical form of that round
         * trip to equal the live recipe's JSON, so both sides are compared after the same
         * normalisation.
         */
        boolean adapt(RecipeHolder<?> holder, String id, String type, JsonObject json) {
            ErebusSourcePins.RecipePin pin = ErebusSourcePins.RECIPES.get(id);
            if (pin == null) { require(!type.startsWith("erebus:"), "unreviewed custom recipe " + id + " / " + type); return false; }
            require(seen.add(id), "duplicate recipe " + id);
            require(type.equals(pin.type()), "serializer changed " + id);
            require(holder.value().getClass().getName().equals(pin.className()), "recipe class changed " + id);
            JsonObject source = JsonParser.parseString(pin.json()).getAsJsonObject();
            Recipe<?> decoded = Recipe.DIRECT_CODEC.parse(audit.ops, source).getOrThrow();
            JsonElement encoded = Recipe.DIRECT_CODEC.encodeStart(audit.ops, decoded).getOrThrow();
            require(PackRecipeAudit.canonical(encoded).equals(PackRecipeAudit.canonical(json)),
                    "actual recipe differs from source decode/encode " + id);
            // The re-encoded form, not the raw pin text, goes into the ledger that finish
            // fingerprints. The count is taken before dispatch, but any failure below throws
            // anyway.
            ledger.add(id, encoded); counts.merge(type, 1, Integer::sum);
            switch (type) {
                case "erebus:smoothie" -> smoothie((SmoothieRecipe) holder.value(), id, source);
                case "erebus:offering_altar" -> altar((OfferingAltarRecipe) holder.value(), id, source);
                case "erebus:anti_venom_bottling" -> bottling((CraftingRecipe) holder.value(), id, source);
                case "erebus:sprint_leggings_upgrade" -> upgrade((CraftingRecipe) holder.value(), id, true);
                case "erebus:whetstone_upgrade" -> upgrade((CraftingRecipe) holder.value(), id, false);
                case "minecraft:crafting_dye" -> dye((CraftingRecipe) holder.value(), id, source);
                // Reached only if a pin declares a serializer type that has no family routine
                // here.
                default -> throw new IllegalStateException("Erebus unreviewed serializer " + type);
            }
            return true;
        }

        /**
         * Builds the five item slots and four tanks the machine sees. The first ingredient goes
         * into slot 4 as the container; later ingredients fill slots 0 to 3, and a repeated
         * identical selection is grown in place. Example: ingredients [container, A, A, B] give
         * slot 4 = container, slot 0 = A with count 2, slot 1 = B. Five distinct non-container
         * items would fail the four-slot check.
         */
        void smoothie(SmoothieRecipe recipe, String id, JsonObject source) {
            JsonArray jsonItems = source.getAsJsonArray("ingredients");
            List<ItemStack> machineStacks = new ArrayList<>(Collections.nCopies(5, ItemStack.EMPTY));
            List<EconomyGraph.Term> terms = new ArrayList<>(); boolean item = true;
            for (int i = 0; i < jsonItems.size(); i++) {
                JsonElement element = jsonItems.get(i); terms.add(audit.ingredient(element, 1));
                ItemStack selected = choose(element);
                // One unresolved selector turns off the native checks but leaves the loop running,
                // so graph terms are still collected for every ingredient.
                if (selected.isEmpty()) item = false;
                else if (i == 0) machineStacks.set(4, selected);
                else {
                    int slot = -1;
                    for (int candidate = 0; candidate < 4; candidate++)
                        if (!machineStacks.get(candidate).isEmpty()
                                && ItemStack.isSameItemSameComponents(machineStacks.get(candidate), selected)) { slot = candidate; break; }
                    if (slot < 0) for (int candidate = 0; candidate < 4; candidate++)
                        if (machineStacks.get(candidate).isEmpty()) { slot = candidate; break; }
                    require(slot >= 0, "smoothie witness exceeds four machine input slots " + id);
                    if (machineStacks.get(slot).isEmpty()) machineStacks.set(slot, selected);
                    else machineStacks.get(slot).grow(1);
                }
            }
            // Each declared fluid must be a plain id string with exactly 1000 mB, registered, and
            // already present as a logical node in the enclosing graph. Tanks are then padded to
            // four with empty stacks so that declared fluids occupy the leading tanks in source
            // order.
            List<FluidStack> tanks = new ArrayList<>(); JsonArray jsonFluids = new JsonArray();
            for (JsonElement element : source.getAsJsonArray("fluidIngredients")) {
                JsonObject fluid = element.getAsJsonObject();
                require(fluid.get("ingredient").isJsonPrimitive(), "non-source smoothie fluid selector " + id);
                String fluidId = fluid.get("ingredient").getAsString(); int amount = fluid.get("amount").getAsInt();
                require(amount == 1000, "source fluid volume changed " + id);
                Identifier fluidIdentifier = Identifier.parse(fluidId);
                require(BuiltInRegistries.FLUID.containsKey(fluidIdentifier), "unregistered fluid " + fluidId);
                String logical = PackRecipeAudit.fluid(fluidId); require(audit.graph.values.containsKey(logical),
                        "enclosing fluid graph missing " + logical); terms.add(one(logical, amount));
                tanks.add(new FluidStack(BuiltInRegistries.FLUID.getValue(fluidIdentifier), amount));
                jsonFluids.add(fluid.deepCopy());
            }
            while (tanks.size() < 4) tanks.add(FluidStack.EMPTY);
            JsonObject witness = new JsonObject(); witness.addProperty("active_item_tags", item);
            witness.add("declared_fluid_inputs", jsonFluids);
            if (item) {
                List<ItemStack> before = machineStacks.stream().map(ItemStack::copy).toList();
                SmoothieRecipeInput input = new SmoothieRecipeInput(tanks, machineStacks);
                require(recipe.matches(input, audit.server.overworld()), "native smoothie match " + id);
                // Slot 4 must be consumed exactly once, and total item consumption must equal the
                // ingredient count. Example: four JSON ingredients require the five per-slot costs
                // to sum to 4, with index 4 contributing 1.
                int[] itemCosts = recipe.itemConsumption(input); int[] tankCosts = recipe.fluidAssignments(input);
                require(itemCosts != null && tankCosts != null && itemCosts[4] == 1, "native smoothie assignments " + id);
                require(Arrays.stream(itemCosts).sum() == jsonItems.size(), "smoothie consumed item total " + id);
                ItemStack result = recipe.assemble(input); resultMatches(result, source.get("result"), id);
                unchangedInput(machineStacks, before, id);
                // After assembly, tanks holding declared fluids must still have 1000 mB and
                // padding tanks must have 0, showing that assemble drains nothing.
                for (int tank = 0; tank < tanks.size(); tank++)
                    require(tanks.get(tank).getAmount() == (tank < jsonFluids.size() ? 1000 : 0), "smoothie assembly mutated tank " + id);
                // Negative witnesses: a 999mB first tank and a missing container must not match.
                List<FluidStack> shortTanks = tanks.stream().map(FluidStack::copy).toList();
                // Only the copied list is changed, so tanks keeps its amounts for the second
                // negative check.
                shortTanks.get(0).setAmount(999);
                require(!recipe.matches(new SmoothieRecipeInput(shortTanks, machineStacks), audit.server.overworld()),
                        "999mB smoothie negative " + id);
                // Same item stacks with slot 4 emptied: the recipe must not match without its
                // container.
                List<ItemStack> missingContainer = new ArrayList<>(machineStacks.stream().map(ItemStack::copy).toList());
                missingContainer.set(4, ItemStack.EMPTY);
                require(!recipe.matches(new SmoothieRecipeInput(tanks, missingContainer), audit.server.overworld()),
                        "missing container smoothie negative " + id);
                witness.add("machine_five_item_slots", stacks(machineStacks));
                witness.add("result", encoded(result));
                witness.add("actual_item_consumption", new Gson().toJsonTree(itemCosts));
                witness.add("actual_tank_assignments", new Gson().toJsonTree(tankCosts));
                witness.addProperty("native_matches_assemble_and_999mB_negative", true);
            }
            // The graph edge is added whether or not native checks ran. Each ingredient costs 1,
            // each fluid costs 1000, and the declared result is the single output.
            audit.graph.add(id, terms, List.of(audit.result(source.get("result"))));
            witnesses.add(id, witness);
        }

        /**
         * Selects one stack per source ingredient in source order. When all resolve, it requires a
         * native match and a result equal to the source, with inputs left untouched. As with
         * smoothies, the graph edge is added regardless.
         */
        void altar(OfferingAltarRecipe recipe, String id, JsonObject source) {
            List<ItemStack> stacks = new ArrayList<>(); List<EconomyGraph.Term> terms = new ArrayList<>(); boolean item = true;
            for (JsonElement ingredient : source.getAsJsonArray("ingredients")) {
                stacks.add(choose(ingredient)); terms.add(audit.ingredient(ingredient, 1)); item &= !stacks.getLast().isEmpty();
            }
            JsonObject witness = new JsonObject(); witness.addProperty("active_item_tags", item);
            if (item) {
                List<ItemStack> before = stacks.stream().map(ItemStack::copy).toList();
                MultiStackInput input = new MultiStackInput(stacks);
                require(recipe.matches(input, audit.server.overworld()), "altar match " + id);
                ItemStack result = recipe.assemble(input); resultMatches(result, source.get("result"), id);
                unchangedInput(stacks, before, id); witness.add("result", encoded(result));
                witness.addProperty("native_matches_assemble_inputs_unchanged", true);
            }
            audit.graph.add(id, terms, List.of(audit.result(source.get("result"))));
            witnesses.add(id, witness);
        }

        /**
         * Places the full container and two glass bottles in a 2x2 grid with one empty cell. The
         * result plus all non-empty remainders are summed per item id, ignoring components. Since
         * the result must have count 1, the remainders must supply exactly one more anti-venom
         * bottle and one empty container: bucket normally, bambucket when the source sets bamboo.
         */
        void bottling(CraftingRecipe recipe, String id, JsonObject source) {
            boolean bamboo = source.get("bamboo").getAsBoolean();
            String fullId = bamboo ? "erebus:anti_venom_bambucket" : "erebus:anti_venom_bucket";
            String returnedId = bamboo ? "erebus:bambucket" : "minecraft:bucket";
            List<ItemStack> inputs = new ArrayList<>(List.of(stack(fullId), new ItemStack(Items.GLASS_BOTTLE),
                    new ItemStack(Items.GLASS_BOTTLE), ItemStack.EMPTY));
            List<ItemStack> before = inputs.stream().map(ItemStack::copy).toList();
            CraftingInput input = CraftingInput.of(2, 2, inputs);
            require(recipe.matches(input, audit.server.overworld()), "bottling actual match " + id);
            ItemStack result = recipe.assemble(input); List<ItemStack> remainders = recipe.getRemainingItems(input);
            unchangedInput(inputs, before, id);
            Map<String, Integer> returns = new TreeMap<>();
            for (ItemStack stack : remainders) if (!stack.isEmpty()) returns.merge(PackRecipeAudit.id(stack.getItem()), stack.getCount(), Integer::sum);
            returns.merge(PackRecipeAudit.id(result.getItem()), result.getCount(), Integer::sum);
            require(remainders.size() == 4 && result.getCount() == 1
                            && returns.equals(Map.of("erebus:anti_venom_bottle", 2, returnedId, 1)),
                    "actual two bottles plus full container remainder " + id);
            // The graph consumes one full container and two glass bottles and outputs the
            // assembled stack plus every non-empty remainder.
            audit.graph.add(id, List.of(one(fullId, 1), one("minecraft:glass_bottle", 2)),
                    outputs(result, remainders));
            JsonObject witness = new JsonObject(); witness.add("assembled", encoded(result));
            witness.add("all_remaining_items", stacks(remainders)); witness.add("aggregate", new Gson().toJsonTree(returns));
            witness.addProperty("native_inputs_unchanged", true);
            witnesses.add(id, witness);
        }

        /**
         * Tests levels 0, maximum-1 and maximum, that is 0, 8, 9 for sprint leggings and 0, 4, 5
         * for the whetstone. Sprint runs two branches: branch 0 puts one supernatural velocity in
         * slot 0, and branch 1 fills all eight outer slots with bio velocity. The whetstone has
         * one branch with powder in all eight. The tool is marked and sits in the centre slot 4.
         */
        void upgrade(CraftingRecipe recipe, String id, boolean sprint) {
            int maximum = sprint ? 9 : 5; JsonArray witness = new JsonArray();
            for (int branch = 0; branch < (sprint ? 2 : 1); branch++) for (int level : new int[] {0, maximum - 1, maximum}) {
                ItemStack tool = stack(sprint ? "erebus:sprint_leggings" : "erebus:whetstone");
                mark(tool);
                if (sprint) tool.set(ModDataComponents.SPRINT_LEGGINGS.get(), new SprintLeggingsData(level));
                else tool.set(ModDataComponents.WHETSTONE_LEVEL.get(), level);
                boolean supernatural = sprint && branch == 0;
                String extraId = supernatural ? "erebus:supernatural_velocity"
                        : sprint ? "erebus:bio_velocity" : "erebus:whetstone_powder";
                List<ItemStack> inputs = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY)); inputs.set(4, tool);
                for (int slot = 0; slot < 9; slot++) if (slot != 4 && (!supernatural || slot == 0))
                    inputs.set(slot, stack(extraId));
                List<ItemStack> before = inputs.stream().map(ItemStack::copy).toList();
                CraftingInput input = CraftingInput.of(3, 3, inputs);
                // assemble is called even when matches is false, so the maximum level also checks
                // that assembly alone yields nothing.
                boolean matches = recipe.matches(input, audit.server.overworld());
                ItemStack result = recipe.assemble(input);
                // Boundary rule: the recipe must match exactly when level is below the maximum.
                require(matches == level < maximum, "upgrade boundary match " + id + "/" + level);
                unchangedInput(inputs, before, id);
                if (level == maximum) {
                    require(result.isEmpty(), "maximum-level upgrade produced result " + id);
                } else {
                    // Expected is the marked tool with only its level raised by one, so custom
                    // data and name must survive into the result.
                    ItemStack expected = tool.copyWithCount(1);
                    if (sprint) expected.set(ModDataComponents.SPRINT_LEGGINGS.get(), new SprintLeggingsData(level + 1));
                    else expected.set(ModDataComponents.WHETSTONE_LEVEL.get(), level + 1);
                    require(ItemStack.matches(result, expected), "upgrade full component copy " + id);
                    List<ItemStack> remainders = recipe.getRemainingItems(input);
                    require(remainders.size() == input.size(), "upgrade remainder size " + id);
                    // The supernatural branch holds two items; the others must occupy a full 3x3
                    // grid with nine items.
                    require(supernatural ? input.ingredientCount() == 2
                            : input.width() == 3 && input.height() == 3 && input.ingredientCount() == 9,
                            "native upgrade input geometry " + id);
                    // Each branch and level gets its own graph id. It consumes the exact tool
                    // state and 1 or 8 extras, and its outputs come from outputs().
                    audit.graph.add(id + "/branch" + branch + "/level" + level, List.of(one(audit.node(tool), 1),
                            one(extraId, supernatural ? 1 : 8)), outputs(result, remainders));
                }
                // A witness entry is written for every branch and level, including the
                // non-matching maximum.
                JsonObject item = new JsonObject(); item.addProperty("branch", branch); item.addProperty("input_level", level);
                item.addProperty("actual_match", matches); item.addProperty("actual_input_width", input.width());
                item.addProperty("actual_input_height", input.height()); item.addProperty("actual_input_size", input.size());
                item.add("result", encoded(result)); item.addProperty("boundary_and_full_component_preservation", true);
                witness.add(item);
            }
            witnesses.add(id, witness);
        }

        /**
         * Collects dye candidates from the dye ingredient's listed items plus every component
         * state the audit has observed, at count 1. It keeps those the dye ingredient accepts, the
         * target ingredient rejects and that carry a DYE component, deduplicated by the hash of
         * their encoded form. Each is crafted with the marked target in slot 0 and the dye in slot
         * 1.
         */
        void dye(CraftingRecipe recipe, String id, JsonObject source) {
            Ingredient dyeIngredient = ingredient(source.get("dye")), targetIngredient = ingredient(source.get("target"));
            ItemStack targetItem = choose(source.get("target")); require(!targetItem.isEmpty(), "missing dye target " + id);
            mark(targetItem); require(targetItem.getCraftingRemainder() == null, "unreviewed dye target remainder " + id);
            // The net node is keyed by a hash of the dye selector JSON, so recipes with the same
            // selector share one node, and putIfAbsent leaves any existing value in place.
            String netNode = "virtual/erebus/dye-net/" + PackRecipeAudit.jsonHash(source.get("dye"));
            audit.graph.values.putIfAbsent(netNode, 1_000_000L);
            List<ItemStack> candidates = new ArrayList<>(); for (var holder : dyeIngredient.items().toList()) candidates.add(new ItemStack(holder.value()));
            for (ItemStack observed : audit.componentStates) candidates.add(observed.copyWithCount(1));
            Set<String> exact = new HashSet<>(); JsonArray dyeWitnesses = new JsonArray(); int accepted = 0;
            for (ItemStack dye : candidates)
                if (dyeIngredient.test(dye) && !targetIngredient.test(dye) && dye.has(DataComponents.DYE)) {
                    String dyeId = PackRecipeAudit.jsonHash(encoded(dye)); if (!exact.add(dyeId)) continue;
                    accepted++; List<ItemStack> inputs = new ArrayList<>(List.of(targetItem.copy(), dye.copy(), ItemStack.EMPTY, ItemStack.EMPTY));
                    List<ItemStack> before = inputs.stream().map(ItemStack::copy).toList();
                    CraftingInput input = CraftingInput.of(2, 2, inputs);
                    require(recipe.matches(input, audit.server.overworld()), "actual native dye match " + id);
                    ItemStack result = recipe.assemble(input); List<ItemStack> remainders = recipe.getRemainingItems(input);
                    require(remainders.size() == input.size(), "native dye remainder cardinality " + id);
                    // Exactly one input slot may satisfy the target ingredient, and its remainder
                    // must be empty.
                    int slot = -1; for (int index = 0; index < input.size(); index++)
                        if (targetIngredient.test(input.getItem(index))) { require(slot == -1, "duplicate native dye target " + id); slot = index; }
                    require(slot >= 0 && remainders.get(slot).isEmpty(), "native dye target remainder " + id);
                    // Expected is the marked target with DYED_COLOR combined from its current
                    // colour and this dye's colour. Every other component must stay identical.
                    ItemStack expected = targetItem.copy();
                    expected.set(DataComponents.DYED_COLOR, DyedItemColor.applyDyes(
                            expected.get(DataComponents.DYED_COLOR), List.of(dye.get(DataComponents.DYE))));
                    require(ItemStack.matches(result, expected), "dye color and full component preservation " + id);
                    unchangedInput(inputs, before, id);
                    // Two edges per dye: the dye converts into one net-node unit plus its
                    // non-empty remainders, and the target plus one net unit produce the dyed
                    // result.
                    List<EconomyGraph.Term> net = new ArrayList<>(); net.add(one(netNode, 1));
                    for (ItemStack remainder : remainders) if (!remainder.isEmpty()) { audit.addState(remainder); net.add(one(audit.node(remainder), remainder.getCount())); }
                    audit.graph.add(id + "/net/" + dyeId, List.of(one(audit.node(dye), 1)), net);
                    audit.addState(result); audit.graph.add(id + "/dyed/" + dyeId, List.of(
                            one(audit.node(targetItem), 1), one(netNode, 1)), List.of(one(audit.node(result), result.getCount())));
                    JsonObject item = new JsonObject(); item.add("dye", encoded(dye));
                    item.addProperty("actual_input_width", input.width()); item.addProperty("actual_input_height", input.height());
                    item.addProperty("actual_input_size", input.size());
                    item.addProperty("actual_target_slot", slot); item.add("result", encoded(result));
                    item.add("all_remaining_items", stacks(remainders)); dyeWitnesses.add(item);
                }
            // At least one candidate must pass, otherwise the recipe has no witness and the audit
            // fails.
            require(accepted > 0, "no actual dye witnesses " + id);
            JsonObject witness = new JsonObject(); witness.add("native_witnesses", dyeWitnesses);
            witness.addProperty("multidye_bound", "At least one nonnegative net dye budget; each additional dye pays its native remainder before its nonnegative net budget. Base-item output projection independent of mixed RGB.");
            witnesses.add(id, witness);
        }

        /**
         * seen must equal the pinned id set exactly. The family counts must total 22 recipes
         * (15+2+1+1+1+2), so a missing or extra recipe in any family fails even when the ids
         * agree.
         */
        void finish() {
            require(seen.equals(ErebusSourcePins.RECIPES.keySet()), "missing reviewed custom/dye recipes: " + seen);
            require(counts.equals(Map.of("erebus:smoothie", 15, "erebus:anti_venom_bottling", 2,
                    "erebus:offering_altar", 1, "erebus:sprint_leggings_upgrade", 1,
                    "erebus:whetstone_upgrade", 1, "minecraft:crafting_dye", 2)), "reviewed family cardinality " + counts);
            // Fingerprints hash the whole ledger and witness objects, so any change to a
            // re-encoded recipe or a witness value changes them.
            audit.dataFingerprints.put("erebus/custom-source-recipes", PackRecipeAudit.jsonHash(ledger));
            audit.dataFingerprints.put("erebus/custom-native-witnesses", PackRecipeAudit.jsonHash(witnesses));
            for (Map.Entry<String, Integer> count : counts.entrySet()) audit.registries.put("erebus/adapted/" + count.getKey(), count.getValue());
            audit.notes.add("Erebus: 20 source-pinned custom plus two native dye recipes; smoothie actual five-slot/four-tank matches and 1000mB costs; bottling totals TWO bottles plus native empty container; upgrade boundary/full-component witnesses; dye net remainder bound. 353 ordinary resources retain common handling. No graph solve, seal/config/potential overwrite or gameplay mutation. Non-recipe producers remain separate source-ledger scope.");
        }
        /**
         * Returns deep copies of ledger and witnesses, so callers editing the evidence cannot
         * alter session state or the fingerprints already taken.
         */
        JsonObject evidence() {
            JsonObject result = new JsonObject(); result.addProperty("scope",
                    "source-bounded custom recipe adapter, not complete Erebus economy certification");
            result.add("source_normalized_recipes", ledger.deepCopy());
            result.add("native_witnesses", witnesses.deepCopy()); result.add("family_counts", new Gson().toJsonTree(counts));
            return result;
        }
    }
}
