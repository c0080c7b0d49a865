/*
 * Runs a server-side suite of boolean checks over the abyssalcraft rituals, items, recipes and
 * block drops: the ritual registry contents, spec matching and result components, complete altar
 * runs in a temporary block layout, transmutation gem remainders, book energy against
 * RecycleEconomy, recipe counts and assembly, and loot drops. run is the single entry point, and
 * every probe goes through check, which prefixes the name and hands it to RuntimeChecks. The
 * RITUALS fixtures feed both the spec comparisons and the in-world runs. execute and drops share
 * the overworld position 8, 245, 8, and execute writes the saved block states back before it
 * returns.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import hu.belnevik.abyssal.forge.NativeAbyssalPort;
import hu.belnevik.abyssal.forge.NativeNecronomiconGuide;
import hu.belnevik.abyssal.forge.NativeNecronomiconItem;
import hu.belnevik.abyssal.forge.NativeOfferingEntity;
import hu.belnevik.abyssal.forge.NativePotentialEnergy;
import hu.belnevik.abyssal.forge.NativeRitualDefinition;
import hu.belnevik.abyssal.forge.NativeRitualGeometry;
import hu.belnevik.abyssal.forge.NativeRitualRegistry;
import hu.belnevik.abyssal.forge.NativeRitualSpec;
import hu.belnevik.abyssal.forge.NativeShoggothPower;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static fixtures and helpers and cannot be instantiated.
 */
final class Combined18Checks {

    /**
     * One expected production ritual: its registry path under the abyssalcraft namespace, central
     * sacrifice item, result item, energy cost and eight offering ids. inherit is true when the
     * result must carry the sacrifice's PotEnergy over.
     */
    private record Ritual(String id, String sacrifice, String result, int energy, List<String> offerings, boolean inherit) {}

    /**
     * Lets a probe throw checked exceptions, such as the reflection calls in execute; check wraps
     * them.
     */
    private interface Probe { boolean run() throws Exception; }
    /**
     * Shared offering list for the four tiered upgrade rituals: eight entries in pairs, one per
     * pedestal.
     */
    private static final List<String> UPGRADES = List.of("abyssalcraft:shadowshard", "abyssalcraft:shadowshard",
            "minecraft:cobblestone", "minecraft:cobblestone", "abyssalcraft:coralium", "abyssalcraft:coralium",
            "abyssalcraft:cobblestone", "abyssalcraft:cobblestone");

    /**
     * Each offering list must hold exactly eight ids, because execute fills pedestal i with
     * offerings.get(i) for i from 0 to 7. Only transmutation_gem has inherit set to false.
     */
    private static final List<Ritual> RITUALS = List.of(
            new Ritual("transmutation_gem", "abyssalcraft:cpearl", "abyssalcraft:transmutationgem", 300,
                    List.of("minecraft:diamond", "minecraft:diamond", "minecraft:blaze_powder", "minecraft:blaze_powder",
                            "minecraft:blaze_powder", "minecraft:blaze_powder", "minecraft:ender_pearl", "minecraft:ender_pearl"), false),
            new Ritual("epowupgrade", "abyssalcraft:energypedestal", "abyssalcraft:tieredenergypedestal", 400, UPGRADES, true),
            new Ritual("ecolowupgrade", "abyssalcraft:energycollector", "abyssalcraft:tieredenergycollector", 400, UPGRADES, true),
            new Ritual("erowupgrade", "abyssalcraft:energyrelay", "abyssalcraft:tieredenergyrelay", 400, UPGRADES, true),
            new Ritual("econowupgrade", "abyssalcraft:energycontainer", "abyssalcraft:tieredenergycontainer", 400, UPGRADES, true),
            new Ritual("energycontainer", "abyssalcraft:energypedestal", "abyssalcraft:energycontainer", 100,
                    List.of("abyssalcraft:energycollector", "abyssalcraft:energycollector", "abyssalcraft:energycollector",
                            "abyssalcraft:energycollector", "abyssalcraft:shadowshard", "abyssalcraft:shadowshard",
                            "abyssalcraft:shadowshard", "abyssalcraft:shadowshard"), true));

    // Wraps checked exceptions from a probe so it fits the runtime check contract.
    private static void check(String name, Probe body) {
        // Every reported name starts with combined18_, so the ritual id in
        // "native_match_and_components_epowupgrade" becomes
        // "combined18_native_match_and_components_epowupgrade".
        RuntimeChecks.check("combined18_" + name, () -> {
            try { return body.run(); } catch (Exception e) { throw new IllegalStateException(e); }
        });
    }

    private static ItemStack item(String id) {
        Identifier key = Identifier.parse(id);
        // Fails the probe with a readable message when an id is not registered, rather than
        // building a stack from whatever the registry returns for an unknown key.
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new IllegalStateException("Missing fixture item " + id);
        return new ItemStack(BuiltInRegistries.ITEM.getValue(key));
    }

    private static String id(ItemStack stack) {
        // Gives the registry id string of the stack's item, the form used in RITUALS and in the
        // drop expectations.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static NativeRitualDefinition definition(Ritual r) {
        // Throws at once if the production registry has no ritual for the fixture id.
        return Objects.requireNonNull(NativeRitualRegistry.get(Identifier.parse("abyssalcraft:" + r.id)));
    }

    private static ItemStack[] offerings(Ritual r) {
        // Builds fresh stacks on every call, so callers may reorder or blank the returned array
        // without touching later calls.
        return r.offerings.stream().map(Combined18Checks::item).toArray(ItemStack[]::new);
    }

    private static CompoundTag data(ItemStack stack) {
        // copyTag returns a copy, so a caller that edits the tag must set it back on the stack, as
        // foreign does.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    // Tags a stack with foreign custom data and a custom name that results must not inherit.
    private static ItemStack foreign(ItemStack stack) {
        // The marker key and the custom name let later checks tell whether a result or drained
        // book kept data from the input stack.
        CompoundTag tag = data(stack);
        tag.putString("combined18_foreign", "retained_only_for_catalyst");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Combined18 QA fixture"));
        return stack;
    }

    private static ItemStack book(float energy) {
        // Uses the first registered book, so the fixture relies on BOOKS being non-empty. The book
        // is tagged by foreign before its energy is set.
        ItemStack stack = foreign(new ItemStack((ItemLike) ((RegistryObject<?>) NativeAbyssalPort.BOOKS.getFirst()).get()));
        NativePotentialEnergy.set(stack, energy);
        return stack;
    }

    /**
     * Order matters: the registry must hold exactly six rituals before the per-ritual checks run,
     * the failure, disrupt and pause runs reuse RITUALS.getFirst() (transmutation_gem), and the
     * last check confirms that the fixture runs left the registry at six.
     */
    static void run(MinecraftServer server) {
        // Passes only while the system property is unset or not "true".
        check("legacy_abyssal_qa_injection_disabled", () -> !Boolean.getBoolean("hexxit26.abyssal.energy.qa"));
        // Set equality ignores duplicates, so the size check separately rejects a registry that
        // holds a repeated id.
        check("exact_six_production_ritual_ids", () -> new TreeSet<>(NativeRitualRegistry.all().stream()
                .map(r -> r.spec().id().toString()).toList()).equals(new TreeSet<>(
                RITUALS.stream().map(r -> "abyssalcraft:" + r.id).toList())) && NativeRitualRegistry.all().size() == 6);
        for (Ritual ritual : RITUALS) {
            check("native_match_and_components_" + ritual.id, () -> matchesAndComponents(ritual));
            check("qa_fixture_native_execution_" + ritual.id, () -> execute(server, ritual, "success"));
        }
        // Damage 0 and 9 must yield a remainder. Damage 10 must yield none.
        for (int damage : List.of(0, 9, 10)) {
            check("gem_native_remainder_damage_" + damage, () -> {
                ItemStack stack = foreign(new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get()));
                stack.setDamageValue(damage);
                ItemStack before = stack.copy();
                ItemStackTemplate template = stack.getCraftingRemainder();
                // Asking for the remainder must not change the gem itself.
                if (!ItemStack.matches(before, stack)) return false;
                if (damage == 10) return template == null;
                if (template == null) return false;
                ItemStack result = template.create();
                ItemStack expected = before.copyWithCount(1);
                expected.setDamageValue(damage + 1);
                // For damage 9 the expected remainder is a single gem at damage 10 that keeps the
                // foreign tag and name and has a recycle value of 0.
                return result.getCount() == 1 && ItemStack.matches(result, expected) && RecycleEconomy.value(result) == 0L;
            });
        }
        // Tests a 1000-energy book across reading, draining and recycling. Its value must stay 0
        // at every stage, and its foreign tag must survive.
        check("book_charged_read_drained_recycler_rejection_and_latent_node", () -> {
            ItemStack stack = book(1000.0f);
            NativeNecronomiconItem type = (NativeNecronomiconItem) (Object) stack.getItem();
            ItemStack before = stack.copy();
            if (RecycleEconomy.value(stack) != 0L) return false;
            // Writing the guide contents onto the stack must change neither its value nor its
            // stored energy.
            stack.set(DataComponents.WRITTEN_BOOK_CONTENT, NativeNecronomiconGuide.contents(stack, type));
            if (RecycleEconomy.value(stack) != 0L || NativePotentialEnergy.get(stack) != 1000.0f) return false;
            // consumeEnergy must return the full 1000 that was asked for and leave exactly 0
            // behind.
            if (type.consumeEnergy(stack, 1000.0f) != 1000.0f || NativePotentialEnergy.get(stack) != 0.0f
                    || RecycleEconomy.value(stack) != 0L
                    || !data(stack).getStringOr("combined18_foreign", "").equals(data(before).getStringOr("combined18_foreign", ""))) {
                return false;
            }
            // The item id must have a non-negative latent potential, and both the drained and the
            // charged copy must map to the same audit node as a plain stack of the item.
            Long latent = RecycleEconomy.potentials.get(id(stack));
            return latent != null && latent >= 0L && RecycleEconomy.audit.node(stack).equals(id(stack))
                    && RecycleEconomy.audit.node(before).equals(id(stack))
                    && RecycleEconomy.value(new ItemStack(stack.getItem())) == 0L;
        });
        // Checks that the recipe data holds 43 abyssalcraft recipes and that every crafting recipe
        // assembles its encoded result.
        check("native_43_recipe_counts_and_actual_assembly", () -> recipes(server));
        // Requires a certificate to exist and to list no violations.
        check("final_graph_all_count_cycles_nonpositive",
                () -> RecycleEconomy.certificate != null && RecycleEconomy.certificate.violations().isEmpty());
        check("qa_fixture_failed_ritual_consumes_offerings_no_refund",
                () -> execute(server, RITUALS.getFirst(), "failure"));
        check("qa_fixture_disrupted_ritual_preserves_central_no_refund",
                () -> execute(server, RITUALS.getFirst(), "disrupt"));
        check("qa_fixture_unbound_owner_pauses_without_pe_or_time",
                () -> execute(server, RITUALS.getFirst(), "pause"));
        // drops registers its own checks, all tested at the same position.
        drops(server);
        check("production_registry_still_exact_six_after_qa",
                () -> NativeRitualRegistry.all().size() == 6 && RITUALS.stream().allMatch(
                        r -> NativeRitualRegistry.get(Identifier.parse("abyssalcraft:" + r.id)) != null));
    }

    /**
     * Compares one registered ritual with its fixture without touching the world. It uses a
     * sacrifice carrying foreign data and 42.5 energy, so it can see what createResult carries
     * over.
     */
    private static boolean matchesAndComponents(Ritual r) {
        NativeRitualDefinition nativeDef = definition(r);
        NativeRitualSpec spec = nativeDef.spec();
        ItemStack central = foreign(item(r.sacrifice));
        NativePotentialEnergy.set(central, 42.5f);
        // Every production ritual must have the fixture energy, book type 0, no dimension, eight
        // offerings, no altar-item or NBT sensitivity and completion lightning. Its inherited tags
        // must be exactly PotEnergy when inherit is set and empty otherwise.
        if (spec.energy() != r.energy || spec.bookType() != 0 || spec.dimension().isPresent()
                || spec.offerings().size() != 8 || spec.requiresAnyAltarItem()
                || spec.nbtSensitive() || spec.sacrificeNbtSensitive() || !nativeDef.completionLightning()
                || !nativeDef.inheritedTags().equals(r.inherit ? List.of("PotEnergy") : List.of())) return false;
        ItemStack[] offered = offerings(r);
        if (spec.match(Level.OVERWORLD, 0, offered, central).isEmpty()) return false;
        // Reversing the array in place through its list view makes the second match test order
        // independence.
        Collections.reverse(Arrays.asList(offered));
        if (spec.match(Level.OVERWORLD, 0, offered, central).isEmpty()) return false;
        // Blanking one offering must break the match, and so must a dirt sacrifice with all
        // offerings present.
        offered[0] = ItemStack.EMPTY;
        if (spec.match(Level.OVERWORLD, 0, offered, central).isPresent()
                || spec.match(Level.OVERWORLD, 0, offerings(r), new ItemStack(Items.DIRT)).isPresent()) return false;
        // No offering may leave a non-empty crafting remainder.
        for (ItemStack input : offerings(r)) {
            if (input.getCraftingRemainder() != null && !input.getCraftingRemainder().create().isEmpty()) return false;
        }
        // createResult must not change the central stack. The result must be one item of the
        // fixture type with neither the custom name nor the foreign marker.
        ItemStack before = central.copy();
        ItemStack result = nativeDef.createResult(central);
        if (!ItemStack.matches(before, central) || !result.is(item(r.result).getItem()) || result.getCount() != 1
                || result.has(DataComponents.CUSTOM_NAME) || data(result).contains("combined18_foreign")) return false;
        // With inherit set the result must report the sacrifice's 42.5. Without it, the result
        // must have no PotEnergy key at all.
        if (r.inherit ? NativePotentialEnergy.get(result) != 42.5f : data(result).contains("PotEnergy")) return false;
        // Only ids ending in "upgrade" also compare the BLOCK_STATE component with the one on the
        // definition's declared result.
        return !r.id.endsWith("upgrade") || Objects.equals(result.get(DataComponents.BLOCK_STATE),
                nativeDef.result().get(DataComponents.BLOCK_STATE));
    }

    /**
     * Builds an altar with eight pedestals in the overworld, starts the ritual through its hidden
     * begin method and ticks it in one of four modes: success, failure, disrupt or pause. It
     * returns whether the outcome, the energy spent, the books and the altar item all match that
     * mode.
     */
    private static boolean execute(MinecraftServer server, Ritual recipe, String mode) throws Exception {
        ServerLevel level = server.overworld();
        BlockPos center = new BlockPos(8, 245, 8);
        LinkedHashMap<BlockPos, BlockState> snapshot = new LinkedHashMap<>();
        // A linked set drops positions shared by the pedestal and clearance offsets while keeping
        // a fixed order for clearing and restoring.
        LinkedHashSet<BlockPos> positions = new LinkedHashSet<>();
        positions.add(center);
        for (BlockPos p : NativeRitualGeometry.PEDESTALS) positions.add(center.offset(p));
        for (BlockPos p : NativeRitualGeometry.CLEARANCE) positions.add(center.offset(p));
        for (BlockPos p : positions) {
            // Refuses to start if any position already holds a block entity, since clearing it
            // would lose that entity's contents.
            if (level.getBlockEntity(p) != null) throw new IllegalStateException("QA fixture would overwrite existing block entity at " + p);
            snapshot.put(p, level.getBlockState(p));
        }
        try {
            // Flag 2 sends the change to clients without neighbour updates. Clearing everything
            // first leaves the clearance offsets as air around the structure.
            for (BlockPos p : positions) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(center, NativeAbyssalPort.ALTAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            for (BlockPos p : NativeRitualGeometry.PEDESTALS) level.setBlock(center.offset(p), NativeAbyssalPort.PEDESTAL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            // Assumes the altar and pedestal blocks create NativeOfferingEntity block entities.
            // The cast fails otherwise.
            NativeOfferingEntity altar = (NativeOfferingEntity) (Object) level.getBlockEntity(center);
            ItemStack central = foreign(item(recipe.sacrifice));
            NativePotentialEnergy.set(central, 42.5f);
            altar.setItem(0, central);
            ArrayList<NativeOfferingEntity> pedestals = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                NativeOfferingEntity pedestal = (NativeOfferingEntity) (Object) level.getBlockEntity(center.offset(NativeRitualGeometry.PEDESTALS.get(i)));
                pedestal.setItem(0, item(recipe.offerings.get(i)));
                pedestals.add(pedestal);
            }
            // Failure gives the books energy - 1 in total (299 for transmutation_gem). Every other
            // mode gives 2 plus energy + 98, that is energy + 100 (400 for transmutation_gem), so
            // a success leaves exactly 100.
            ItemStack first = book(mode.equals("failure") ? recipe.energy - 1 : 2.0f);
            ItemStack second = book(mode.equals("failure") ? 0.0f : recipe.energy + 98);
            ItemStack firstBefore = first.copy();
            ItemStack secondBefore = second.copy();
            float initial = NativePotentialEnergy.get(first) + NativePotentialEnergy.get(second);
            // begin is not public; the fixture calls it reflectively.
            Method begin = NativeOfferingEntity.class.getDeclaredMethod("begin", NativeRitualDefinition.class, int.class, String.class);
            begin.setAccessible(true);
            // The first begin must succeed, move every offering off its pedestal and leave the
            // altar holding the sacrifice.
            if (!(Boolean) begin.invoke(altar, definition(recipe), 0, "qa-fixture")
                    || pedestals.stream().anyMatch(pedestal -> !pedestal.isEmpty())
                    || !ItemStack.matches(altar.getItem(0), central)) return false;
            // Supplies the test books as the ritual's energy sources; left unset to simulate an unbound owner.
            Field sourceField = NativeOfferingEntity.class.getDeclaredField("qaSources");
            sourceField.setAccessible(true);
            // The list names first twice. The checks below still require the books' combined drop
            // in energy to equal altar.spent().
            if (!mode.equals("pause")) sourceField.set(altar, (Supplier<List<ItemStack>>) () -> List.of(first, first, second));
            // While the ritual runs, a second begin must fail, the altar slot must refuse removal,
            // and a setItem with dirt must leave the sacrifice in place.
            if ((Boolean) begin.invoke(altar, definition(recipe), 0, "qa-fixture")
                    || !altar.removeItem(0, 1).isEmpty()) return false;
            altar.setItem(0, new ItemStack(Items.DIRT));
            if (!ItemStack.matches(altar.getItem(0), central)) return false;
            // Without sources, 50 ticks must leave the ritual active with no elapsed time, nothing
            // spent and the books' energy untouched.
            if (mode.equals("pause")) {
                for (int i = 0; i < 50; i++) altar.tick();
                return altar.active() && altar.elapsed() == 0 && altar.spent() == 0.0f
                        && NativePotentialEnergy.get(first) + NativePotentialEnergy.get(second) == initial;
            }
            // Disrupt stops after 20 ticks and removes the first pedestal. Other modes run 200
            // ticks, the elapsed time a completed ritual must report.
            int ticks = mode.equals("disrupt") ? 20 : 200;
            for (int i = 0; i < ticks; i++) altar.tick();
            if (mode.equals("disrupt")) {
                level.setBlock(center.offset(NativeRitualGeometry.PEDESTALS.getFirst()), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                altar.tick();
            }
            float remaining = NativePotentialEnergy.get(first) + NativePotentialEnergy.get(second);
            // The energy the books lost must equal what the altar reports as spent.
            if (initial - remaining != altar.spent()) return false;
            // Each book must still be a single stack that equals its starting copy in everything
            // except stored energy.
            for (List<ItemStack> pair : List.of(List.of(first, firstBefore), List.of(second, secondBefore))) {
                ItemStack actual = pair.getFirst();
                ItemStack expected = pair.get(1).copy();
                NativePotentialEnergy.set(expected, NativePotentialEnergy.get(actual));
                if (actual.getCount() != 1 || !ItemStack.matches(actual, expected)) return false;
            }
            // Whatever the outcome, the offerings are never returned to the pedestals and the
            // ritual is no longer active.
            if (pedestals.stream().anyMatch(pedestal -> !pedestal.isEmpty()) || altar.active()) return false;
            // Failure spends all 299 of 300 available, leaves the books empty and returns the
            // unchanged sacrifice.
            if (mode.equals("failure")) {
                return altar.outcome().equals("insufficient_energy_or_changed_sacrifice")
                        && altar.spent() == recipe.energy - 1 && remaining == 0.0f && ItemStack.matches(central, altar.getItem(0));
            }
            // Disrupt expects one tenth of the cost, 30 for a 300-energy ritual: the same fraction
            // as 20 of 200 ticks. The sacrifice must be intact.
            if (mode.equals("disrupt")) {
                return altar.outcome().equals("disrupted_structure") && altar.spent() == recipe.energy / 10.0f
                        && ItemStack.matches(central, altar.getItem(0));
            }
            // Success must put exactly what createResult builds from the sacrifice on the altar
            // and leave 100 energy in the books.
            ItemStack expected = definition(recipe).createResult(central);
            if (!altar.outcome().equals("complete") || altar.elapsed() != 200 || altar.spent() != recipe.energy
                    || !ItemStack.matches(expected, altar.getItem(0)) || remaining != 100.0f) return false;
            ItemStack completed = altar.getItem(0).copy();
            // A further 220 ticks after completion must leave the result unchanged and draw no
            // more energy.
            for (int i = 0; i < 220; i++) altar.tick();
            return ItemStack.matches(completed, altar.getItem(0))
                    && NativePotentialEnergy.get(first) + NativePotentialEnergy.get(second) == remaining;
        } finally {
            // Runs even when a check fails or throws. Everything is set to air first, then the
            // saved states are written back in insertion order.
            for (BlockPos p : positions) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            snapshot.forEach((p, state) -> level.setBlock(p, state, Block.UPDATE_CLIENTS));
        }
    }

    /**
     * Counts abyssalcraft recipes by type and checks that each crafting recipe matches and
     * assembles a grid rebuilt from its own encoded JSON.
     */
    private static boolean recipes(MinecraftServer server) {
        // Registry-aware ops are needed to encode recipes and to parse the item and ingredient
        // references inside them.
        RegistryOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        TreeMap<String, Integer> types = new TreeMap<>();
        int count = 0;
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            // Recipes from any other namespace are skipped and not counted.
            if (!holder.id().identifier().getNamespace().equals("abyssalcraft")) continue;
            count++;
            // Works from the encoded form, so type, result, pattern and ingredients are read as
            // they would be serialized.
            JsonObject j = Recipe.DIRECT_CODEC.encodeStart(ops, holder.value()).getOrThrow().getAsJsonObject();
            String type = j.get("type").getAsString();
            types.merge(type, 1, Integer::sum);
            ItemStack expected = ItemStack.CODEC.parse(ops, j.get("result")).getOrThrow();
            if (expected.isEmpty() || expected.getCount() < 1) return false;
            if (holder.value() instanceof CraftingRecipe craft) {
                ArrayList<ItemStack> input = new ArrayList<>();
                int width;
                int height;
                if (j.has("pattern")) {
                    JsonArray pattern = j.getAsJsonArray("pattern");
                    // The grid width comes from the first row, so every row must be as long. Each
                    // pattern character is one cell.
                    width = pattern.get(0).getAsString().length();
                    height = pattern.size();
                    for (JsonElement row : pattern) {
                        for (char c : row.getAsString().toCharArray()) {
                            // A space is an empty cell. Any other character uses the first item of
                            // its key's ingredient, and an empty ingredient throws.
                            input.add(c == ' ' ? ItemStack.EMPTY : Ingredient.CODEC.parse(ops,
                                    j.getAsJsonObject("key").get("" + c)).getOrThrow()
                                    .items().findFirst().map(h -> new ItemStack(h.value())).orElseThrow());
                        }
                    }
                } else {
                    for (JsonElement ing : j.getAsJsonArray("ingredients"))
                        input.add(Ingredient.CODEC.parse(ops, ing).getOrThrow()
                                .items().findFirst().map(h -> new ItemStack(h.value())).orElseThrow());
                    // Shapeless inputs fill rows of up to three. For example, 5 ingredients give
                    // width 3 and height (5 + 2) / 3 = 2, padded with one empty cell to 6, and 1
                    // ingredient gives a 1 by 1 grid.
                    width = Math.min(3, input.size());
                    height = (input.size() + width - 1) / width;
                    while (input.size() < width * height) input.add(ItemStack.EMPTY);
                }
                // Smelting recipes reach this point only for their result check, since they are
                // not CraftingRecipe.
                CraftingInput grid = CraftingInput.of(width, height, input);
                if (!craft.matches(grid, server.overworld())
                        || !ItemStack.matches(craft.assemble(grid), expected)) return false;
            }
        }
        // 43 is the sum of the per-type counts 20 + 19 + 4.
        return count == 43 && types.equals(Map.of(
                "minecraft:crafting_shaped", 20, "minecraft:crafting_shapeless", 19, "minecraft:smelting", 4));
    }

    private static boolean oneDrop(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool, String expected) {
        // The null arguments mean no block entity and no breaking entity, so only the state and
        // the tool decide the loot.
        List<ItemStack> drops = Block.getDrops(state, level, pos, null, null, tool);
        // Passes only for exactly one stack of count 1 with the expected item id.
        return drops.size() == 1 && drops.getFirst().getCount() == 1 && id(drops.getFirst()).equals(expected);
    }

    /**
     * Tests loot tables against three diamond pickaxes: plain, Fortune III and Silk Touch. The
     * enchantments are looked up in the level's registry and must exist.
     */
    private static void drops(MinecraftServer server) {
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(8, 245, 8);
        ItemStack pick = new ItemStack(Items.DIAMOND_PICKAXE);
        ItemStack fortune = pick.copy();
        ItemStack silk = pick.copy();
        fortune.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(Identifier.withDefaultNamespace("fortune")).orElseThrow(), 3);
        silk.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(Identifier.withDefaultNamespace("silk_touch")).orElseThrow(), 1);
        check("native_coraliumstone_plain_one_pearl", () -> oneDrop(level, pos,
                NativeAbyssalPort.CORALIUM_STONE.get().defaultBlockState(), pick, "abyssalcraft:cpearl"));
        check("native_coraliumstone_fortune_iii_bound_four", () -> {
            int max = 0;
            // Loot is random, so 256 rolls are sampled. Each must drop only pearls totalling 1 to
            // 4, and at least one roll must reach 4.
            for (int i = 0; i < 256; i++) {
                List<ItemStack> drops = Block.getDrops(
                        NativeAbyssalPort.CORALIUM_STONE.get().defaultBlockState(), level, pos, null, null, fortune);
                int n = drops.stream().mapToInt(ItemStack::getCount).sum();
                if (drops.stream().anyMatch(s -> !id(s).equals("abyssalcraft:cpearl")) || n < 1 || n > 4) return false;
                max = Math.max(max, n);
            }
            return max == 4;
        });
        check("native_coraliumstone_silk_self", () -> oneDrop(level, pos,
                NativeAbyssalPort.CORALIUM_STONE.get().defaultBlockState(), silk, "abyssalcraft:coraliumstone"));
        check("native_darkstone_plain_cobble_silk_self",
                () -> oneDrop(level, pos, NativeAbyssalPort.DARKSTONE.get().defaultBlockState(),
                        pick, "abyssalcraft:cobblestone")
                        && oneDrop(level, pos, NativeAbyssalPort.DARKSTONE.get().defaultBlockState(),
                        silk, "abyssalcraft:darkstone"));
        // The block from NativeShoggothPower.BASE must drop a single monolith stone.
        check("native_multi_block_returns_one_monolith", () -> oneDrop(level, pos,
                NativeShoggothPower.BASE.get().defaultBlockState(), pick, "abyssalcraft:monolithstone"));
        // Altar and pedestal blocks must drop nothing under a plain pickaxe.
        check("native_ritual_surfaces_no_inventory_item_loot",
                () -> Block.getDrops(NativeAbyssalPort.ALTAR.get().defaultBlockState(),
                        level, pos, null, null, pick).isEmpty()
                        && Block.getDrops(NativeAbyssalPort.PEDESTAL.get().defaultBlockState(),
                        level, pos, null, null, pick).isEmpty());
    }

    /**
     * Blocks instantiation, since every member is static.
     */
    private Combined18Checks() {}
}
