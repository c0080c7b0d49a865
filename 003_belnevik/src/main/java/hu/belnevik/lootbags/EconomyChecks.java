/*
 * Runs in-game checks on a live server that drive real crafting, uncrafting, repair, smeltery,
 * casting and recycler code and confirm that no items, fluid or credit appear from nothing and
 * that item component data carries through. run makes a fake survival player and passes each named
 * check to RuntimeChecks.check; the checks add counters to the shared evidence map, which is
 * written to qa/lootbags-economy-extra.json at the end. gated handles the separate phases where a
 * test recipe has been injected: it checks that the recycler stays paused, writes a per-phase
 * report and halts the server. write is the one JSON output used by both paths.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.MapCodec;

import dev.torretec.forgeweave.block.CastingBlockEntity;
import dev.torretec.forgeweave.block.ForgeweaveBlocks;
import dev.torretec.forgeweave.block.SmelteryControllerBlockEntity;
import dev.torretec.forgeweave.casting.CastingRecipe;
import dev.torretec.forgeweave.forge.fluids.FluidStack;
import dev.torretec.forgeweave.recipe.MeltingRecipe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import twilightforest.config.TFConfig;
import twilightforest.init.TFDataComponents;
import twilightforest.inventory.UncraftingMenu;

final class EconomyChecks {
    /**
     * Insertion-ordered, so report keys appear in the order the checks ran. It is static and never
     * cleared here, so entries from an earlier call to run would remain.
     */
    static final Map<String, Object> evidence = new LinkedHashMap<>();
    /**
     * Recipe-serializer register under the lootbags namespace. It is attached to the mod bus only
     * in the unknown phase.
     */
    static final DeferredRegister<RecipeSerializer<?>> TEST = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "lootbags");
    /**
     * Assigned only by register in the unknown phase. UnknownRecipe.getSerializer dereferences it,
     * so it must be set before such a recipe is asked for its serializer.
     */
    static RegistryObject<RecipeSerializer<?>> unknown;

    static void register(FMLJavaModLoadingContext context) {
        // Registers only when the lootbags.qa.phase property is exactly "unknown". Calling equals
        // on the literal means an unset property gives false instead of a NullPointerException.
        if ("unknown".equals(System.getProperty("lootbags.qa.phase"))) {
            // Both codecs are unit codecs, so decoding always yields a fresh, fieldless
            // UnknownRecipe and the recipe carries no payload in data or over the network.
            unknown = TEST.register("qa_unknown", () -> new RecipeSerializer<>(MapCodec.unit(UnknownRecipe::new),
                    StreamCodec.unit(new UnknownRecipe())));
            // Without attaching the register to the mod bus group the entry is never created, and
            // unknown would never resolve.
            TEST.register(context.getModBusGroup());
        }
    }

    /** A deliberately unrecognised, otherwise-safe recipe type injected only by this QA phase. */
    static final class UnknownRecipe extends CustomRecipe {
        /**
         * Always false, so this recipe can never craft in a grid. Its only effect is to be present
         * in the recipe manager.
         */
        @Override public boolean matches(CraftingInput in, Level level) { return false; }
        @Override public ItemStack assemble(CraftingInput in) { return new ItemStack(Items.DIAMOND); }
        /**
         * A raw cast is needed because unknown is typed RecipeSerializer<?> while the override
         * expects a CustomRecipe serializer.
         */
        @Override public RecipeSerializer<? extends CustomRecipe> getSerializer() { return (RecipeSerializer) unknown.get(); }
    }

    /**
     * Builds a single-count stack of the item registered under the given namespaced id.
     */
    static ItemStack item(String id) { return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id))); }

    /**
     * Scans every loaded recipe holder by its string id. A missing id throws
     * NoSuchElementException from orElseThrow, and a non-crafting recipe throws
     * ClassCastException.
     */
    static CraftingRecipe recipe(MinecraftServer s, String id) {
        return (CraftingRecipe) s.getRecipeManager().getRecipes().stream()
                .filter(h -> h.id().identifier().toString().equals(id)).findFirst().orElseThrow().value();
    }

    /**
     * An anonymous Player subclass fixed to survival mode, so menu and slot checks treat it as an
     * ordinary survival player. The fixed profile keeps its identity the same on every run.
     */
    static Player player(MinecraftServer s) {
        return new Player(s.overworld(), new GameProfile(UUID.fromString("cccccccc-1111-2222-3333-123456789012"), "EconomyQA")) {
            @Override public GameType gameMode() { return GameType.SURVIVAL; }
        };
    }

    /**
     * Looks up the per-item potential from RecycleEconomy.potentials by PackRecipeAudit.id and
     * multiplies it by the stack count. Items with no entry count as 0. For example, a potential
     * of 5 with a count of 3 gives 15.
     */
    static long potential(ItemStack stack) {
        return RecycleEconomy.potentials.getOrDefault(PackRecipeAudit.id(stack.getItem()), 0L) * stack.getCount();
    }

    static void run(MinecraftServer server) {
        ServerLevel world = server.overworld();
        // A very high level keeps the player's experience from being the limit in the menu checks
        // below.
        Player player = player(server); player.experienceLevel = 10_000;

        RuntimeChecks.check("native_unmodified_craft_uncraft_cycle_conserves_counts", () -> {
            // nCopies puts one shared ItemStack instance in all nine cells. That is acceptable
            // only because recipe lookup and assemble read the input without changing it.
            CraftingInput in = CraftingInput.of(3, 3, Collections.nCopies(9, new ItemStack(Items.IRON_INGOT)));
            CraftingRecipe r = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, in, world).orElseThrow().value();
            ItemStack block = r.assemble(in);
            var menu = new UncraftingMenu(901, player.getInventory(), world, ContainerLevelAccess.NULL);
            // slotsChanged must follow setItem, because that call makes the menu compute its
            // preview slots from the new input.
            menu.tinkerInput.setItem(0, block.copy()); menu.slotsChanged(menu.tinkerInput);
            // Menu slots 2 through 10 are read as the nine preview slots. This first count is
            // replaced below if any preview slot can be taken.
            long count = 0; for (int i = 2; i < 11; i++) if (menu.slots.get(i).getItem().is(Items.IRON_INGOT)) count += menu.slots.get(i).getItem().getCount();
            // Use the real collect/refund hook by taking one preview slot.
            for (int i = 2; i < 11; i++) {
                var slot = menu.slots.get(i);
                if (slot.hasItem() && slot.mayPickup(player)) {
                    var taken = slot.remove(1); slot.onTake(player, taken);
                    // Once a slot is taken, count is reset to the taken stack plus whatever is
                    // left in assemblyMatrix. The break limits this to a single take. For example,
                    // taking 1 with 8 left in the matrix gives 9.
                    count = taken.getCount(); for (int k = 0; k < 9; k++) count += menu.assemblyMatrix.getItem(k).getCount(); break;
                }
            }
            evidence.put("iron_block_uncraft_count", count);
            // Passes only if the crafted block is iron, exactly 9 ingots come back, the input slot
            // is emptied, and the block's potential equals nine ingots.
            return block.is(Items.IRON_BLOCK) && count == 9 && menu.tinkerInput.isEmpty()
                    && potential(block) == 9 * potential(new ItemStack(Items.IRON_INGOT));
        });

        RuntimeChecks.check("native_stacked_drawer_upgrade_count_and_components_recorded", () -> {
            ItemStack drawer = item("storagedrawers:oak_full_drawers_1");
            // The count is clamped to the drawer's max stack size, so a drawer that stacks only to
            // 1 is tested with a count of 1.
            int max = drawer.getMaxStackSize(); drawer.setCount(Math.min(3, max));
            // Read, modify, then write back with the two-argument form, so the marker key is
            // stored on the drawer itself.
            var custom = StackOps.data(drawer); custom.putString("economy_foreign_payload", "preserve"); StackOps.data(drawer, custom);
            var input = CraftingInput.of(2, 1, List.of(drawer, item("storagedrawers:iron_storage_upgrade")));
            var r = recipe(server, "storagedrawers:add_upgrade");
            if (!r.matches(input, world)) return false; var out = r.assemble(input);
            // Evidence is recorded before the verdict, so the counts are in the report even when
            // the check fails.
            evidence.put("drawer_max_stack", max); evidence.put("drawer_input_count", drawer.getCount());
            evidence.put("drawer_output_count", out.getCount()); evidence.put("drawer_output_matches_type", out.is(drawer.getItem()));
            evidence.put("drawer_has_custom_data", !out.getComponentsPatch().isEmpty());
            // Requires the same item type, the foreign marker key to survive the upgrade, and a
            // RecycleEconomy value of 0 for the output.
            return out.is(drawer.getItem()) && StackOps.data(out).getStringOr("economy_foreign_payload", "").equals("preserve")
                    && RecycleEconomy.value(out) == 0;
        });

        RuntimeChecks.check("native_twilight_repair_retains_custom_components", () -> {
            ItemStack scepter = item("twilightforest:twilight_scepter"); scepter.setDamageValue(10);
            scepter.set(DataComponents.CUSTOM_NAME, Component.literal("exact original"));
            var data = StackOps.data(scepter); data.putString("foreign_payload", "retained"); StackOps.data(scepter, data);
            var input = CraftingInput.of(2, 1, List.of(scepter, item("twilightforest:exanimate_essence")));
            var r = recipe(server, "twilightforest:essence_repair_recipe");
            // expected is the input with only its damage cleared. Comparing against it with
            // isSameItemSameComponents checks that every other component, including the name and
            // custom data, is unchanged.
            if (!r.matches(input, world)) return false; var out = r.assemble(input); var expected = scepter.copy(); expected.setDamageValue(0);
            return out.getDamageValue() == 0 && ItemStack.isSameItemSameComponents(out, expected)
                    && out.getHoverName().getString().equals("exact original")
                    && StackOps.data(out).getStringOr("foreign_payload", "").equals("retained") && RecycleEconomy.value(out) == 0;
        });

        RuntimeChecks.check("native_casket_stack_copy_is_explicitly_quantity_bounded", () -> {
            ItemStack casket = item("twilightforest:keepsake_casket"); casket.setCount(3);
            // Gives the casket nonzero damage so the repair has something to reset; the check
            // below expects 0 afterwards.
            casket.set(TFDataComponents.CASKET_DAMAGE, 1);
            var data = StackOps.data(casket); data.putString("foreign_payload", "retained"); StackOps.data(casket, data);
            ItemStack charm = item("twilightforest:charm_of_keeping_3");
            var input = CraftingInput.of(2, 1, List.of(casket, charm));
            var recipe = recipe(server, "twilightforest:casket_repair_recipe");
            if (!recipe.matches(input, world)) return false; var out = recipe.assemble(input);
            evidence.put("casket_copy_count", out.getCount());
            // The output must keep the input count of 3, have zero casket damage and keep the
            // marker. Its potential is bounded by one input casket plus the charm, so three
            // caskets out may not be worth more than that.
            return out.getCount() == 3 && out.getOrDefault(TFDataComponents.CASKET_DAMAGE, -1) == 0
                    && StackOps.data(out).getStringOr("foreign_payload", "").equals("retained")
                    && potential(out) <= potential(casket.copyWithCount(1)) + potential(charm) && RecycleEconomy.value(out) == 0;
        });

        RuntimeChecks.check("native_map_cloning_counts_grid_items_and_preserves_components", () -> {
            ItemStack map = item("twilightforest:filled_magic_map");
            var data = StackOps.data(map); data.putString("foreign_payload", "retained"); StackOps.data(map, data);
            ItemStack blank = item("twilightforest:magic_map");
            // A 3-wide, 1-high grid holding one filled map and two stacks of five blank maps, so
            // item counts per cell differ from the number of cells.
            var input = CraftingInput.of(3, 1, List.of(map, blank.copyWithCount(5), blank.copyWithCount(5)));
            var recipe = recipe(server, "twilightforest:magic_map_cloning_recipe");
            if (!recipe.matches(input, world)) return false; var out = recipe.assemble(input);
            evidence.put("map_clone_count", out.getCount());
            // The expected count is 3, and the potential bound is one filled map plus two single
            // blanks. The output must also match the source map's components exactly.
            return out.getCount() == 3 && ItemStack.isSameItemSameComponents(map, out)
                    && potential(out) <= potential(map) + 2 * potential(blank) && RecycleEconomy.value(out) == 0;
        });

        RuntimeChecks.check("native_smeltery_finish_counts_ore_and_both_byproducts", () -> {
            try {
                var brick = ForgeweaveBlocks.SEARED_BRICKS.get().defaultBlockState();
                // Builds a 3x3 floor at y 100 from x and z 19 to 21, and a ring of bricks at y 101
                // with the centre left as air.
                for (int x = 19; x <= 21; x++) for (int z = 19; z <= 21; z++) {
                    world.setBlock(new BlockPos(x, 100, z), brick, Block.UPDATE_ALL);
                    world.setBlock(new BlockPos(x, 101, z), x == 20 && z == 20 ? Blocks.AIR.defaultBlockState() : brick, Block.UPDATE_ALL);
                }
                // The tank replaces the south wall block of the ring at z 21.
                world.setBlock(new BlockPos(20, 101, 21), ForgeweaveBlocks.SEARED_TANK.get().defaultBlockState(), Block.UPDATE_ALL);
                BlockPos pos = new BlockPos(20, 101, 19);
                // The controller replaces the north wall block at z 19 and faces north, outward
                // from the ring.
                world.setBlock(pos, ForgeweaveBlocks.DEEP_CORE.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH), Block.UPDATE_ALL);
                // updateStructure must run before isFormed. If the structure does not form,
                // lastResult is put in the exception to show why.
                var core = (SmelteryControllerBlockEntity) (Object) world.getBlockEntity(pos); core.updateStructure();
                if (!core.isFormed()) throw new IllegalStateException(core.lastResult().toString());
                // The melt steps are private, so they are reached by reflection with the slot
                // index and the stack or recipe.
                var set = core.getClass().getDeclaredMethod("setMeltingItem", int.class, ItemStack.class); set.setAccessible(true);
                var finish = core.getClass().getDeclaredMethod("finishMelting", int.class, MeltingRecipe.class); finish.setAccessible(true);
                // The alloying field is set to true for the melting loop below and back to false
                // before the capacity case.
                var alloyGuard = core.getClass().getDeclaredField("alloying"); alloyGuard.setAccessible(true); alloyGuard.setBoolean(core, true);
                // Covers a plain ingot, an ore-type raw item, and a non-ore crafted item that has
                // a melting recipe.
                for (ItemStack input : List.of(new ItemStack(Items.IRON_INGOT), new ItemStack(Items.RAW_IRON), new ItemStack(Items.SPYGLASS))) {
                    while (core.tank().getFluidAmount() > 0) core.tank().drain(Integer.MAX_VALUE, false);
                    MeltingRecipe recipe = MeltingRecipe.find(server.registryAccess(), input).orElseThrow();
                    set.invoke(core, 0, input.copy());
                    // Ore recipes yield amount × 3 × (oreRatio / 2), truncated to int. For
                    // example, amount 90 with oreRatio 2 gives 270. Non-ore recipes yield exactly
                    // their amount.
                    int expected = recipe.ore() ? (int) (recipe.amount() * 3.0 * (RecycleEconomy.audit.oreRatio / 2.0)) : recipe.amount();
                    expected += recipe.byproduct().map(MeltingRecipe.Byproduct::amount).orElse(0);
                    finish.invoke(core, 0, recipe);
                    // The tank total must equal the main yield plus the byproduct exactly. Any
                    // surplus or shortfall fails the check.
                    if (core.tank().getFluidAmount() != expected) return false;
                    evidence.put("native_melt_" + PackRecipeAudit.id(input.getItem()), expected);
                    // When a byproduct exists, it must be stored as a second, separate fluid in
                    // the tank.
                    if (recipe.byproduct().isPresent() && core.tank().fluids().size() != 2) return false;
                }
                while (core.tank().getFluidAmount() > 0) core.tank().drain(Integer.MAX_VALUE, false);
                // A melt that cannot fit in the tank must keep the item input and leave the tank empty.
                alloyGuard.setBoolean(core, false);
                ItemStack input = new ItemStack(Items.IRON_INGOT);
                MeltingRecipe smelting = MeltingRecipe.find(server.registryAccess(), input).orElseThrow();
                set.invoke(core, 0, input.copy());
                // A capacity of 1 is below any melt amount larger than one unit, so finishMelting
                // must refuse the result.
                core.tank().setCapacity(1); finish.invoke(core, 0, smelting);
                var inventory = core.getClass().getDeclaredField("meltingItems"); inventory.setAccessible(true);
                // Checks that slot 0 of the private meltingItems list still holds the unchanged
                // ingot and that no fluid was added.
                boolean kept = ItemStack.matches(input, (ItemStack) ((List<?>) inventory.get(core)).getFirst()) && core.tank().getFluidAmount() == 0;
                evidence.put("full_melter_preserves_input", kept);
                return kept;
            } catch (Exception e) { throw new IllegalStateException(e); }
        });

        RuntimeChecks.check("native_casting_partial_simulated_full_and_meltback_cycle", () -> {
            try {
                BlockPos pos = new BlockPos(14, 100, 14);
                world.setBlock(pos, ForgeweaveBlocks.CASTING_TABLE.get().defaultBlockState(), Block.UPDATE_ALL);
                var casting = (CastingBlockEntity) (Object) world.getBlockEntity(pos);
                MeltingRecipe molten = MeltingRecipe.find(server.registryAccess(), new ItemStack(Items.IRON_INGOT)).orElseThrow();
                // Picks a table recipe that outputs an iron ingot, keeps its cast, and uses the
                // same fluid that melting an ingot produces, so one melt equals one cast.
                var castRecipe = server.registryAccess().lookupOrThrow(CastingRecipe.REGISTRY).stream()
                        .filter(c -> c.station() == CastingRecipe.Station.TABLE && c.result().is(Items.IRON_INGOT)
                                && !c.consumesCast() && c.fluid().orElse(null) == molten.fluid()).findFirst().orElseThrow();
                // The cast item is the first item the recipe's cast ingredient accepts.
                ItemStack cast = new ItemStack(castRecipe.cast().orElseThrow().items().findFirst().orElseThrow());
                player.setItemInHand(InteractionHand.MAIN_HAND, cast.copy());
                // Putting the cast in the table through interact must succeed before any fluid is
                // poured.
                if (!casting.interact(player, InteractionHand.MAIN_HAND)) return false;
                var field = casting.getClass().getDeclaredField("fluidCapability"); field.setAccessible(true);
                // The private fluid handler's fill is called by reflection. Its boolean argument
                // is the simulate flag, and the next line checks it by expecting the tank to stay
                // empty.
                Object handler = field.get(casting); var fill = handler.getClass().getDeclaredMethod("fill", FluidStack.class, boolean.class);
                fill.setAccessible(true); FluidStack fluid = new FluidStack(molten.fluid(), molten.amount());
                // A simulated full pour must report the full amount while leaving the tank empty.
                if ((int) fill.invoke(handler, fluid, true) != molten.amount() || casting.tank().getFluidAmount() != 0) return false;
                FluidStack half = new FluidStack(molten.fluid(), molten.amount() / 2);
                if ((int) fill.invoke(handler, half, false) != molten.amount() / 2) return false;
                // Offering a full amount after half is already in must accept only the remaining
                // half. For example, with amount 90 the pours are 45 and then 45, and the tank
                // ends at 90.
                if ((int) fill.invoke(handler, fluid, false) != molten.amount() / 2 || casting.tank().getFluidAmount() != molten.amount()) return false;
                var finish = casting.getClass().getDeclaredMethod("finishCasting"); finish.setAccessible(true); finish.invoke(casting);
                // After casting, there must be exactly one ingot, an empty tank, and the original
                // cast still in the input slot.
                if (!casting.output().is(Items.IRON_INGOT) || casting.output().getCount() != 1 || !casting.tank().isEmpty()
                        || !ItemStack.matches(cast, casting.input())) return false;
                ItemStack output = casting.output().copy();
                // While the output slot is occupied, the table must accept no more fluid and leave
                // the output unchanged.
                if ((int) fill.invoke(handler, fluid, false) != 0 || !ItemStack.matches(output, casting.output())) return false;
                evidence.put("closed_iron_cast_cycle_millibuckets", molten.amount());
                return potential(output) == potential(new ItemStack(Items.IRON_INGOT));
            } catch (Exception e) { throw new IllegalStateException(e); }
        });

        RuntimeChecks.check("native_dynamic_bucket_result_is_bound_with_reverse_fluid_drain", () -> {
            // Takes the first casting recipe with no fixed fluid, and its result is resolved from
            // the supplied fluid.
            var recipe = server.registryAccess().lookupOrThrow(CastingRecipe.REGISTRY).stream()
                    .filter(c -> c.fluid().isEmpty()).findFirst().orElseThrow();
            ItemStack result = recipe.resultFor(Fluids.WATER);
            // Also requires that the certificate records the reverse edge draining water back out
            // of its container, so the filled bucket cannot be a one-way gain.
            return recipe.matches(CastingRecipe.Station.TABLE, new ItemStack(Items.BUCKET), Fluids.WATER)
                    && result.is(Items.WATER_BUCKET) && result.getCount() == 1 && recipe.amount() == 1000
                    && RecycleEconomy.certificate.edges.stream().anyMatch(e -> e.source().equals("dynamic-container-drain/fluid/minecraft:water"));
        });

        RuntimeChecks.check("native_full_recycler_keeps_paid_output_and_exact_credit", () -> {
            BlockPos pos = new BlockPos(9, 100, 13);
            world.setBlock(pos, LootBagsPort.RECYCLER.get().defaultBlockState(), Block.UPDATE_ALL);
            var machine = (MachineEntity) world.getBlockEntity(pos);
            // Takes the first registry item with positive value that stacks above 1, so that a
            // count of 2 below is valid.
            ItemStack sample = BuiltInRegistries.ITEM.stream().map(ItemStack::new)
                    .filter(s -> RecycleEconomy.value(s) > 0 && s.getMaxStackSize() > 1).findFirst().orElseThrow();
            ItemStack paid = LootBagsPort.bag(BagDefinition.byLegacy(0));
            // Output slot 1 is preloaded with a bag and credit is seeded with a fixed amount, so
            // both can be compared exactly after the tick.
            machine.setItem(1, paid.copy()); machine.fixtureCredit(1_093_513L);
            machine.setItem(0, sample.copyWithCount(2)); machine.tick();
            // After one tick the bag must be untouched, exactly one sample consumed, and credit
            // raised by exactly one sample's value.
            return ItemStack.matches(paid, machine.getItem(1)) && machine.getItem(0).getCount() == 1
                    && machine.credit() == 1_093_513L + RecycleEconomy.value(sample);
        });

        RuntimeChecks.check("live_station_setting_change_fails_closed_without_consumption", () -> {
            BlockPos pos = new BlockPos(9, 100, 14); world.setBlock(pos, LootBagsPort.RECYCLER.get().defaultBlockState(), Block.UPDATE_ALL);
            var machine = (MachineEntity) world.getBlockEntity(pos);
            ItemStack sample = BuiltInRegistries.ITEM.stream().map(ItemStack::new).filter(s -> RecycleEconomy.value(s) > 0).findFirst().orElseThrow();
            machine.fixtureCredit(1_093_500L); machine.setItem(0, sample.copy());
            // The setting is saved so the finally block can restore it even if the tick throws.
            boolean original = TFConfig.allowShapelessUncrafting;
            boolean okay;
            try {
                // Flipping the uncrafting setting must mark the economy not ready. The tick must
                // then consume nothing, produce nothing and show the paused status.
                TFConfig.allowShapelessUncrafting = !original; machine.tick();
                okay = !RecycleEconomy.ready && ItemStack.matches(sample, machine.getItem(0)) && machine.getItem(1).isEmpty()
                        && machine.credit() == 1_093_500L && machine.status().toString().contains("lootbags.recycler.paused");
            } finally { TFConfig.allowShapelessUncrafting = original; LootCatalog.rebuild(server); }
            // Passes only if the economy is ready again after the setting is restored and
            // LootCatalog rebuilds.
            return okay && RecycleEconomy.ready;
        });

        // The scope note states that this file holds counters only, and that pass or fail is
        // recorded separately.
        write("economy-extra", Map.of("scope", "Counters only; pass/fail is in lootbags-runtime.json", "evidence", evidence));
    }

    static void gated(MinecraftServer server, String phase) {
        LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>(); var errors = new ArrayList<String>();
        try {
            // The expected injected recipe id depends on the phase: qa_unknown for the unknown
            // phase and qa_positive_cycle otherwise.
            checks.put("native_injected_recipe_loaded", server.getRecipeManager().getRecipes().stream()
                    .anyMatch(h -> h.id().identifier().toString().equals("lootbags:qa_" + (phase.equals("unknown") ? "unknown" : "positive_cycle"))));
            // Either phase must leave the economy not ready. The unknown phase must name the
            // recipe in diagnostics; any other phase must count violated recipes.
            checks.put("quarantine_matches_injected_case", !RecycleEconomy.ready && (phase.equals("unknown")
                    ? RecycleEconomy.diagnostics.stream().anyMatch(s -> s.contains("lootbags:qa_unknown")) : RecycleEconomy.violatedRecipes > 0));
            BlockPos pos = new BlockPos(0, 100, 0); server.overworld().setBlock(pos, LootBagsPort.RECYCLER.get().defaultBlockState(), Block.UPDATE_ALL);
            var m = (MachineEntity) server.overworld().getBlockEntity(pos); ItemStack original = new ItemStack(Items.GUNPOWDER);
            // Twenty ticks with seeded credit must change neither the input, the credit nor the
            // empty output while the economy is paused.
            m.setItem(0, original.copy()); m.fixtureCredit(1_093_509L); for (int i = 0; i < 20; i++) m.tick();
            checks.put("gate_preserves_input_credit_and_output", ItemStack.matches(original, m.getItem(0))
                    && m.credit() == 1_093_509L && m.getItem(1).isEmpty());
            checks.put("player_sees_paused_status", m.status().toString().contains("lootbags.recycler.paused"));
            if (phase.equals("cycle")) {
                // Only in the cycle phase, confirms that the injected recipe really turns one
                // gunpowder into two.
                var in = CraftingInput.of(1, 1, List.of(original)); var r = recipe(server, "lootbags:qa_positive_cycle");
                checks.put("actual_positive_cycle_crafts_two_from_one", r.matches(in, server.overworld())
                        && r.assemble(in).is(Items.GUNPOWDER) && r.assemble(in).getCount() == 2);
            }
        } catch (Throwable e) { errors.add(e.toString()); } finally {
            // Passed only if no exception was caught and no check is false. Because this is in
            // finally, the report is written even after an error.
            write(phase, Map.of("checks", checks, "errors", errors, "passed",
                    errors.isEmpty() && !checks.containsValue(false), "diagnostics", RecycleEconomy.diagnostics));
            // Halts the server after every gated phase, whatever the outcome.
            server.halt(false);
        }
    }

    static void write(String name, Object value) {
        try {
            // The qa directory is relative to the working directory. An existing report is
            // overwritten, and any I/O failure is rethrown unchecked.
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/lootbags-" + name + ".json"), new GsonBuilder().setPrettyPrinting().create().toJson(value) + "\n");
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
