/*
 * Runs an in-server self-test of the loot bag port and writes the results as a JSON report. It
 * then halts the server. start either hands off to another suite chosen by the lootbags.qa.phase
 * system property, or runs a long series of named checks against registries, loot tables, the
 * recycle economy, the three machine kinds, bag menus, mob drops and crafting recipes. Each check
 * goes through check, which records a pass or fail in shared static maps. start then leaves one
 * opener with a bag for the real server ticker, and tick polls it until it has ticked enough or a
 * timeout hits. finish writes the final report exactly once and stops the server.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;

final class RuntimeChecks {
    /**
     * Check name to result, in run order so the report lists checks as they ran. A repeated name
     * overwrites the earlier result, while errors keeps every failure message.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Failure messages from checks and from setup. Any entry makes the final "passed" flag false,
     * even when every stored check result is true.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Set only when start runs the main suite, so tick does nothing for the other phases.
     */
    private static boolean started;
    /**
     * Guards finish against running twice and stops tick from polling after the report is written.
     */
    private static boolean finished;
    /**
     * Server ticks seen since the main suite started, used for the 600-tick timeout in tick.
     */
    private static int ticks;
    /**
     * Opener left loaded by start for the real ticker to process, and the payload copy it is
     * expected to place in output slot 9.
     */
    private static MachineEntity live;
    private static ItemStack liveContents;
    /**
     * Chunk (0,0) covers block x and z from 0 to 15, so every machine placed below (x 2 to 12, z 2
     * to 12) sits in it; start force-loads it with radius 2 and finish removes that same ticket.
     */
    private static final ChunkPos CHUNK = new ChunkPos(0, 0);

    /**
     * Runs one named test and records its boolean. An exception counts as a failure instead of
     * aborting the suite, so later checks still run and the report still gets written.
     */
    static void check(String name, Supplier<Boolean> test) {
        try {
            boolean result = test.get();
            checks.put(name, result);
            if (!result) errors.add(name + ": false");
        } catch (Throwable throwable) {
            checks.put(name, false);
            errors.add(name + ": " + throwable);
            throwable.printStackTrace();
        }
    }

    /**
     * Places the block for the given kind at height 100 in the overworld with a full update and
     * casts the resulting block entity. Callers keep x and z inside the force-loaded chunk so the
     * entity exists right away.
     */
    private static MachineEntity machine(MinecraftServer server, int x, int z, MachineBlock.Kind kind) {
        Block block = switch (kind) {
            case OPENER -> LootBagsPort.OPENER.get();
            case RECYCLER -> LootBagsPort.RECYCLER.get();
            case STORAGE -> LootBagsPort.STORAGE.get();
        };
        BlockPos pos = new BlockPos(x, 100, z);
        server.overworld().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return (MachineEntity) server.overworld().getBlockEntity(pos);
    }

    /**
     * Encodes the stack with the registry-aware NBT codec and parses it back. getOrThrow makes
     * either failure throw, which check turns into a failed result, so a successful return means
     * the stack survived serialization.
     */
    private static ItemStack roundtrip(MinecraftServer server, ItemStack stack) {
        RegistryOps<Tag> ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        return ItemStack.OPTIONAL_CODEC.parse(ops, ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack).getOrThrow()).getOrThrow();
    }

    /**
     * Sums item counts over every slot, including empty ones (count 0), as a long so large
     * inventories cannot overflow.
     */
    private static long count(Container container) {
        long n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) n += container.getItem(i).getCount();
        return n;
    }

    /**
     * Each special phase routes to its own suite and returns before started is set, so only the
     * default phase registers the live opener and gets finished by tick.
     */
    static void start(MinecraftServer server) {
        if (System.getProperty("lootbags.qa.phase", "").equals("artifact-rejection")) { ArtifactRejectionChecks.run(server); return; }
        if (System.getProperty("lootbags.qa.phase", "").equals("client-display")) { ClientRecipeDisplayChecks.run(server); return; }
        if (System.getProperty("lootbags.qa.phase", "").equals("config-disabled")) { ConfigDisabledChecks.run(server); return; }
        if (Set.of("unknown", "cycle").contains(System.getProperty("lootbags.qa.phase", ""))) { EconomyChecks.gated(server, System.getProperty("lootbags.qa.phase")); return; }
        if (System.getProperty("lootbags.qa.phase", "").equals("reload")) { PersistenceChecks.verify(server); return; }
        started = true;
        // Everything up to the live opener setup is inside one try, so an exception outside a
        // check, such as a failed block placement or cast, still ends in finish with a "setup:"
        // error.
        try {
        ServerLevel world = server.overworld();
        // Keeps the test chunk loaded and ticking for the whole run. The immediate getChunk forces
        // it to generate before any block is placed.
        world.getChunkSource().addTicketWithRadius(TicketType.FORCED, CHUNK, 2);
        world.getChunk(0, 0);

        check("all_16_original_definitions_registered", () ->
                BagDefinition.ALL.size() == 16
                && LootBagsPort.BAGS.size() == 16
                && BagDefinition.byLegacy(20).id().equals("direwolf"));
        check("all_original_bag_tables_have_real_loot", () ->
                LootCatalog.tableSizes().size() == 16
                && LootCatalog.tableSizes().values().stream().allMatch(n -> n > 0));
        check("original_common_to_artifact_values", () -> {
            // Legacy ids paired with expected insert and extract values. Each value is four times
            // the previous (1, 4, 16, 64, 256, 1024), and both directions must match exactly.
            int[] ids = {0, 1, 2, 3, 4, 11}, values = {1, 4, 16, 64, 256, 1024};
            for (int i = 0; i < ids.length; i++) {
                BagDefinition d = BagDefinition.byLegacy(ids[i]);
                if (d.insert() != values[i] || d.extract() != values[i]) return false;
            }
            return true;
        });
        // Legacy id 12 must be insert-only-blocked (insert 0, extract 64), and id 14 must insert 2
        // but have a negative extract value.
        check("old_blue_and_artificial_asymmetry", () ->
                BagDefinition.byLegacy(12).insert() == 0 && BagDefinition.byLegacy(12).extract() == 64
                && BagDefinition.byLegacy(14).insert() == 2 && BagDefinition.byLegacy(14).extract() < 0);

        for (BagDefinition def : BagDefinition.ALL) {
            // Foreign custom data is stored before opening to prove the generator keeps it. The
            // first generate must succeed. A second generate must also return true but leave the
            // stack identical to the copy taken between the calls. The opened bag must then
            // survive a codec roundtrip unchanged.
            check("bag_opens_once_preserves_components_" + def.id(), () -> {
                ItemStack bag = LootBagsPort.bag(def);
                CompoundTag tag = StackOps.data(bag);
                tag.putString("foreign_data", "retained");
                StackOps.data(bag, tag);
                if (!LootCatalog.generate(world, bag, Vec3.ZERO)) return false;
                ItemStack before = bag.copy();
                if (!StackOps.opened(bag) || StackOps.emptyBag(bag) || !LootCatalog.generate(world, bag, Vec3.ZERO)) return false;
                return ItemStack.matches(before, bag)
                        && StackOps.data(bag).getStringOr("foreign_data", "").equals("retained")
                        && ItemStack.matches(bag, roundtrip(server, bag));
            });
        }

        check("patient_retains_retry_mechanic", () -> {
            // Sixty-four independent openings each must yield exactly one stack of count 1, either
            // a nether star or another patient bag.
            for (int i = 0; i < 64; i++) {
                ItemStack bag = LootBagsPort.bag(BagDefinition.byLegacy(13));
                LootCatalog.generate(world, bag, Vec3.ZERO);
                List<ItemStack> c = StackOps.contents(bag).stream().filter(s -> !s.isEmpty()).toList();
                if (c.size() != 1 || (!c.getFirst().is(Items.NETHER_STAR)
                        && !c.getFirst().is(LootBagsPort.BAGS.get("patient").get()))
                        || c.getFirst().getCount() != 1) return false;
            }
            return true;
        });
        check("direwolf_fixed_254_cobblestone_36_glass", () -> {
            ItemStack bag = LootBagsPort.bag(BagDefinition.byLegacy(20));
            LootCatalog.generate(world, bag, Vec3.ZERO);
            List<ItemStack> c = StackOps.contents(bag);
            // Four cobblestone stacks summing to 254 (for example 64+64+64+62) followed by one
            // glass stack of 36, in exactly that order.
            return c.size() == 5
                    && c.subList(0, 4).stream().allMatch(s -> s.is(Items.COBBLESTONE))
                    && c.subList(0, 4).stream().mapToInt(ItemStack::getCount).sum() == 254
                    && c.get(4).is(Items.GLASS) && c.get(4).getCount() == 36;
        });
        check("special_bed_name_and_native_eggs", () -> {
            ItemStack bed = LootBagsPort.bag(BagDefinition.byLegacy(6));
            ItemStack bat = LootBagsPort.bag(BagDefinition.byLegacy(9));
            ItemStack chicken = LootBagsPort.bag(BagDefinition.byLegacy(8));
            for (ItemStack b : List.of(bed, bat, chicken)) LootCatalog.generate(world, b, Vec3.ZERO);
            return StackOps.contents(bed).getFirst().getHoverName().getString().equals("Not A Bed")
                    && StackOps.contents(bat).getFirst().is(Items.BAT_SPAWN_EGG)
                    && StackOps.contents(chicken).getFirst().is(Items.CHICKEN_SPAWN_EGG);
        });

        check("recycler_audit_active", () ->
                RecycleEconomy.ready && RecycleEconomy.diagnostics.isEmpty());
        check("loaded_native_recipe_inequalities_hold", () ->
                RecycleEconomy.recipeCount > 1000 && RecycleEconomy.violatedRecipes == 0);
        // The recycle economy's largest possible bag return must stay strictly below the new-bag
        // cost numerator that write reports, so recycling a bag's loot can never fund a new bag.
        check("worst_case_recycling_is_strict_loss", () ->
                RecycleEconomy.maximumBagReturn() < 1_093_500L);
        // Samples 64 openings per definition. Every stack must fit a normal stack size, and the
        // summed value times count of all contents must stay below the new-bag cost.
        check("all_plain_bag_outputs_obey_credit_bound", () -> {
            for (BagDefinition definition : BagDefinition.ALL) {
                for (int i = 0; i < 64; i++) {
                    ItemStack bag = LootBagsPort.bag(definition);
                    LootCatalog.generate(world, bag, Vec3.ZERO);
                    long total = 0;
                    for (ItemStack s : StackOps.contents(bag)) {
                        if (s.getCount() > 64) return false;
                        total += RecycleEconomy.value(s) * s.getCount();
                    }
                    if (total >= 1_093_500L) return false;
                }
            }
            return true;
        });
        check("keys_and_progression_materials_protected", () -> {
            for (Item i : List.of(Items.TRIAL_KEY, Items.OMINOUS_TRIAL_KEY, Items.HEAVY_CORE,
                    Items.ECHO_SHARD, Items.NETHERITE_INGOT, Items.NETHERITE_SCRAP)) {
                ItemStack s = new ItemStack(i);
                if (!LootCatalog.protectedItem(BuiltInRegistries.ITEM.getKey(i).toString())
                        || RecycleEconomy.value(s) != 0) return false;
            }
            return true;
        });
        check("unopened_bags_never_recycle", () ->
                BagDefinition.ALL.stream().allMatch(d -> RecycleEconomy.value(LootBagsPort.bag(d)) == 0));
        check("original_recycler_blacklists_preserved", () ->
                RecycleEconomy.value(new ItemStack(Items.COBBLESTONE)) == 0
                && RecycleEconomy.value(new ItemStack(Items.GLASS)) == 0
                && RecycleEconomy.value(new ItemStack(Items.NETHER_STAR)) == 0);

        // One storage machine is shared by the following checks in order. Compression leaves the
        // uncommon bag in slot 1, which the pipe checks then probe and finally extract, so
        // reordering these checks changes what each one sees.
        MachineEntity storage = machine(server, 2, 2, MachineBlock.Kind.STORAGE);
        // cycle is called once before the compression test runs.
        storage.cycle();
        check("four_common_compress_to_one_uncommon", () -> {
            // One common bag is fed per tick. After four ticks the credit must be back at 0 with
            // one uncommon bag in slot 1 and the input slot empty.
            for (int i = 0; i < 4; i++) {
                storage.setItem(0, LootBagsPort.bag(BagDefinition.byLegacy(0)));
                storage.tick();
            }
            return storage.credit() == 0 && storage.getItem(1).is(LootBagsPort.BAGS.get("uncommon").get())
                    && storage.getItem(0).isEmpty();
        });
        check("storage_rejects_opened_and_named_bags", () -> {
            ItemStack opened = LootBagsPort.bag(BagDefinition.byLegacy(0));
            LootCatalog.generate(world, opened, Vec3.ZERO);
            ItemStack named = LootBagsPort.bag(BagDefinition.byLegacy(0));
            named.set(DataComponents.CUSTOM_NAME, Component.literal("keep me"));
            return !storage.canPlaceItem(0, opened) && !storage.canPlaceItem(0, named)
                    && !storage.canPlaceItem(0, LootBagsPort.bag(BagDefinition.byLegacy(12)));
        });
        IItemHandler output = storage.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN)
                .orElseThrow(() -> new IllegalStateException("missing pipe capability"));
        check("pipe_query_returns_independent_physical_stack", () -> {
            // Mutating the stack returned by the query must not reach the machine's real slot 1,
            // which still holds one bag.
            output.getStackInSlot(0).setCount(64);
            return storage.getItem(1).getCount() == 1 && storage.credit() == 0;
        });
        check("pipe_simulation_never_mutates", () -> {
            for (int i = 0; i < 100; i++) {
                // A hundred simulated extractions must each report the single bag without removing
                // it or touching credit.
                if (output.extractItem(0, 64, true).getCount() != 1) return false;
            }
            return storage.getItem(1).getCount() == 1 && storage.credit() == 0;
        });
        // The first real extraction returns the one bag and the second returns nothing, which
        // proves the bag is counted once.
        check("pipe_extract_counts_exactly_once", () ->
                output.extractItem(0, 64, false).getCount() == 1
                && output.extractItem(0, 64, false).isEmpty()
                && storage.getItem(1).isEmpty() && storage.credit() == 0);
        check("pipe_cannot_insert_output_or_extract_input", () -> {
            IItemHandler all = storage.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                    .orElseThrow(() -> new IllegalStateException());
            ItemStack input = LootBagsPort.bag(BagDefinition.byLegacy(0));
            // Through the side-less handler, inserting into output slot 1 must be refused
            // (remainder keeps count 1), and extracting from input slot 0 must return empty even
            // with a bag placed there. The slot is cleared afterwards so later checks start from
            // empty.
            ItemStack rem = all.insertItem(1, input, false);
            storage.setItem(0, input);
            boolean ok = all.extractItem(0, 1, false).isEmpty() && rem.getCount() == 1
                    && storage.getItem(1).isEmpty();
            storage.setItem(0, ItemStack.EMPTY);
            return ok;
        });
        check("pipe_insert_simulation_preserves_source", () -> {
            IItemHandler pipe = storage.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP)
                    .orElseThrow(() -> new IllegalStateException());
            ItemStack source = LootBagsPort.bag(BagDefinition.byLegacy(0));
            // A simulated insert must report full acceptance without placing anything or shrinking
            // the caller's stack. The real insert must then place one bag while the caller's
            // source stack still reads count 1.
            boolean test = pipe.insertItem(0, source, true).isEmpty() && storage.getItem(0).isEmpty()
                    && source.getCount() == 1;
            ItemStack left = pipe.insertItem(0, source, false);
            return test && left.isEmpty() && source.getCount() == 1 && storage.getItem(0).getCount() == 1;
        });
        // Clears the input left by the previous check so the hopper test starts from an empty
        // slot.
        storage.setItem(0, ItemStack.EMPTY);
        check("hopper_insertion_uses_physical_input", () -> {
            ItemStack source = LootBagsPort.bag(BagDefinition.byLegacy(0));
            // Uses the vanilla hopper transfer path from above; the bag must land in input slot 0
            // with nothing left over.
            ItemStack remainder = HopperBlockEntity.addItem(new SimpleContainer(1), storage, source, Direction.UP);
            boolean ok = remainder.isEmpty() && storage.getItem(0).getCount() == 1;
            storage.setItem(0, ItemStack.EMPTY);
            return ok;
        });

        // One opener is shared by four ordered checks: full output, then partial output, then
        // finish, then cooldown. Each step depends on the slot contents and cooldown the previous
        // one left.
        MachineEntity opener = machine(server, 4, 2, MachineBlock.Kind.OPENER);
        ItemStack payload = new ItemStack(Items.DIAMOND, 8);
        payload.set(DataComponents.CUSTOM_NAME, Component.literal("Exact component fixture"));
        // Slots 9 to 35 are filled with full stone stacks, so the 8 named diamonds have nowhere to
        // go. The bag must stay in slot 0 with its exact payload and no cooldown started.
        check("opener_full_output_retains_bag_and_loot", () -> {
            for (int i = 9; i < 36; i++) opener.setItem(i, new ItemStack(Items.STONE, 64));
            ItemStack bag = LootBagsPort.bag(BagDefinition.byLegacy(0));
            StackOps.contents(bag, List.of(payload));
            opener.setItem(0, bag);
            opener.tick();
            return !opener.getItem(0).isEmpty()
                    && ItemStack.matches(payload, StackOps.contents(opener.getItem(0)).getFirst())
                    && opener.cooldown() == 0;
        });
        check("opener_partial_output_preserves_components", () -> {
            // Slot 9 now holds 60 of the payload, so only 4 more fit to reach 64. The other 4 must
            // remain inside the bag with the custom name intact.
            opener.setItem(9, payload.copyWithCount(60));
            opener.tick();
            ItemStack remainder = StackOps.contents(opener.getItem(0)).getFirst();
            return opener.getItem(9).getCount() == 64 && remainder.getCount() == 4
                    && ItemStack.isSameItemSameComponents(payload, remainder);
        });
        check("opener_finish_consumes_one_sets_200_tick_cooldown", () -> {
            // Freeing slot 10 lets the last 4 diamonds out. The bag is consumed and the cooldown
            // is set to 200.
            opener.setItem(10, ItemStack.EMPTY);
            opener.tick();
            return opener.getItem(0).isEmpty() && opener.getItem(10).getCount() == 4
                    && ItemStack.isSameItemSameComponents(payload, opener.getItem(10))
                    && opener.cooldown() == 200;
        });
        check("opener_cooldown_blocks_next_bag", () -> {
            // One tick after finishing, the cooldown is 199 and a new bag in slot 0 must stay
            // unopened.
            opener.setItem(0, LootBagsPort.bag(BagDefinition.byLegacy(0)));
            opener.tick();
            return !StackOps.opened(opener.getItem(0)) && opener.cooldown() == 199;
        });

        MachineEntity recycler = machine(server, 6, 2, MachineBlock.Kind.RECYCLER);
        // Picks the first registry item with a positive recycle value. If none exists the sample
        // is empty, and the checks that use it fail rather than throw here.
        ItemStack sample = BuiltInRegistries.ITEM.stream().map(ItemStack::new)
                .filter(s -> RecycleEconomy.value(s) > 0).findFirst().orElse(ItemStack.EMPTY);
        check("recycler_has_real_recyclable_loot", () -> !sample.isEmpty());
        check("recycler_consumes_one_materializes_paid_bag", () -> {
            long value = RecycleEconomy.value(sample);
            // Starts credit at the new-bag cost minus the sample's value plus 17. For a value of
            // 100 that is 1_093_417, so consuming one item reaches 1_093_517, buys one common bag
            // and leaves exactly 17.
            recycler.fixtureCredit(1_093_500L - value + 17);
            // Uses two items when the item stacks that high, so the check can see exactly one
            // consumed.
            recycler.setItem(0, sample.copyWithCount(Math.min(2, sample.getMaxStackSize())));
            int n = recycler.getItem(0).getCount();
            recycler.tick();
            return recycler.getItem(0).getCount() == n - 1 && recycler.credit() == 17
                    && recycler.getItem(1).is(LootBagsPort.BAGS.get("common").get());
        });
        check("recycler_rejects_arbitrary_nbt_and_named_items", () -> {
            ItemStack named = sample.copy();
            named.set(DataComponents.CUSTOM_NAME, Component.literal("protected"));
            ItemStack custom = sample.copy();
            CompoundTag data = StackOps.data(custom);
            data.putString("quest", "key");
            StackOps.data(custom, data);
            return RecycleEconomy.value(named) == 0 && RecycleEconomy.value(custom) == 0
                    && !recycler.canPlaceItem(0, named);
        });
        check("recycler_overflow_does_not_consume", () -> {
            // A credit this large is near the top of the long range. Adding the sample's value
            // must be refused without consuming the item or changing credit.
            recycler.fixtureCredit(9_000_000_000_000_000L);
            recycler.setItem(0, sample.copy());
            ItemStack before = recycler.getItem(0).copy();
            recycler.tick();
            return ItemStack.matches(before, recycler.getItem(0))
                    && recycler.credit() == 9_000_000_000_000_000L;
        });

        // These run after the behavior checks, so each machine is saved with whatever items,
        // credit and cooldown those checks left behind.
        for (MachineEntity m : List.of(storage, opener, recycler)) {
            check("blockentity_roundtrip_" + m.kind(), () -> {
                // Saves with full metadata, loads into a fresh entity at the same position and
                // state, then saves again. The two tags must be equal and the loader must report
                // no problems.
                CompoundTag tag = m.saveWithFullMetadata(world.registryAccess());
                MachineEntity copy = new MachineEntity(m.getBlockPos(), m.getBlockState());
                var problems = new ProblemReporter.Collector();
                copy.loadWithComponents(TagValueInput.create(problems, world.registryAccess(), tag));
                return problems.isEmpty() && tag.equals(copy.saveWithFullMetadata(world.registryAccess()));
            });
            check("portable_item_roundtrip_" + m.kind(), () -> {
                // The portable item form goes through a codec roundtrip before restoring, so both
                // serialization and restoreItem must keep the stack and the credit.
                ItemStack drop = roundtrip(server, m.portable());
                MachineEntity copy = new MachineEntity(m.getBlockPos(), m.getBlockState());
                copy.restoreItem(drop);
                return ItemStack.matches(drop, copy.portable()) && copy.credit() == m.credit();
            });
            check("native_drop_one_portable_owner_" + m.kind(), () -> {
                // Passing the block entity to getDrops must yield exactly one stack equal to the
                // machine's portable item.
                List<ItemStack> drops = Block.getDrops(m.getBlockState(), world, m.getBlockPos(), m);
                return drops.size() == 1 && ItemStack.matches(m.portable(), drops.getFirst());
            });
        }
        check("removal_does_not_double_spill_inventory", () -> {
            BlockPos at = new BlockPos(8, 100, 2);
            MachineEntity m1 = machine(server, 8, 2, MachineBlock.Kind.OPENER);
            m1.setItem(9, payload.copy());
            // Counts item entities within two blocks before and after replacing the machine with
            // air. Any increase means contents spilled beside the portable drop.
            AABB box = new AABB(at).inflate(2);
            int before = world.getEntitiesOfClass(ItemEntity.class, box).size();
            world.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            return world.getEntitiesOfClass(ItemEntity.class, box).size() == before;
        });

        // A survival-mode player with a fixed profile, shared by the menu checks that follow.
        // Those checks rely on the bag each one leaves in the player's hands.
        Player player = new Player(world, new GameProfile(
                UUID.fromString("12345678-1111-2222-3333-123456789012"), "LootBagsQA")) {
            @Override public GameType gameMode() { return GameType.SURVIVAL; }
        };
        player.absSnapTo(4, 100, 4);
        check("bag_menu_locks_bag_and_hotbar_swap", () -> {
            ItemStack bag = LootBagsPort.bag(BagDefinition.byLegacy(0));
            StackOps.contents(bag, List.of(payload.copy()));
            player.setItemInHand(InteractionHand.MAIN_HAND, bag);
            BagMenu menu = BagMenu.bag(1, player.getInventory(), bag, InteractionHand.MAIN_HAND);
            // Assumes the last nine menu slots are the hotbar, so adding the selected slot index
            // finds the slot showing the held bag. That slot must refuse both pickup and
            // placement.
            int index = menu.slots.size() - 9 + player.getInventory().getSelectedSlot();
            boolean ok = !menu.slots.get(index).mayPickup(player)
                    && !menu.slots.get(index).mayPlace(new ItemStack(Items.STONE));
            // A number-key swap targeting the held bag's hotbar slot must leave the bag in hand
            // and the payload in the first bag slot. The check compares the hand item by
            // reference.
            menu.clicked(0, player.getInventory().getSelectedSlot(), ContainerInput.SWAP, player);
            return ok && ItemStack.matches(payload, menu.slots.getFirst().getItem())
                    && player.getMainHandItem() == bag;
        });
        check("bag_menu_shift_extract_keeps_components", () -> {
            ItemStack bag = player.getMainHandItem();
            BagMenu menu = BagMenu.bag(2, player.getInventory(), bag, InteractionHand.MAIN_HAND);
            long before = count(player.getInventory());
            // Shift-moving the bag's only slot must return the exact payload, add its count to the
            // player inventory total and leave the bag empty.
            ItemStack moved = menu.quickMoveStack(player, 0);
            return ItemStack.matches(payload, moved)
                    && count(player.getInventory()) == before + payload.getCount()
                    && StackOps.emptyBag(bag);
        });
        check("bag_close_consumes_empty_shell_once", () -> {
            ItemStack bag = player.getMainHandItem();
            BagMenu menu = BagMenu.bag(3, player.getInventory(), bag, InteractionHand.MAIN_HAND);
            // Closing twice must remove the empty bag from the hand once. The hand is then empty.
            menu.removed(player);
            menu.removed(player);
            return player.getMainHandItem().isEmpty();
        });
        check("offhand_swap_locked", () -> {
            ItemStack bag = LootBagsPort.bag(BagDefinition.byLegacy(0));
            StackOps.contents(bag, List.of(payload.copy()));
            player.setItemInHand(InteractionHand.OFF_HAND, bag);
            BagMenu menu = BagMenu.bag(4, player.getInventory(), bag, InteractionHand.OFF_HAND);
            // Swap button 40 targets the off hand in vanilla click handling, so the off-hand bag
            // must stay put with its payload unmoved.
            menu.clicked(0, 40, ContainerInput.SWAP, player);
            return player.getOffhandItem() == bag && ItemStack.matches(payload, menu.slots.getFirst().getItem());
        });
        check("machine_menu_protects_outputs_and_padding", () -> {
            BagMenu menu = BagMenu.machine(5, player.getInventory(), recycler);
            return menu.slots.size() == 38 && !menu.slots.get(1).mayPlace(sample)
                    && menu.slots.get(0).mayPlace(sample);
        });

        check("mob_death_at_most_one_bag", () -> {
            // Each of 1000 simulated player kills uses a fresh drop list. No event may add more
            // than one drop, any drop must have count 1, and at least one event must produce a
            // drop.
            Zombie zombie = EntityTypes.ZOMBIE.create(world, EntitySpawnReason.TRIGGERED);
            if (zombie == null) return false;
            int found = 0;
            for (int i = 0; i < 1000; i++) {
                List<ItemEntity> drops = new ArrayList<>();
                DropRules.onDrops(new LivingDropsEvent(zombie, world.damageSources().playerAttack(player), drops, true));
                if (drops.size() > 1) return false;
                if (drops.size() == 1) { found++; if (drops.getFirst().getItem().getCount() != 1) return false; }
            }
            return found > 0;
        });
        check("non_player_kill_no_bags", () -> {
            Zombie zombie = EntityTypes.ZOMBIE.create(world, EntitySpawnReason.TRIGGERED);
            List<ItemEntity> drops = new ArrayList<>();
            // One drop list is shared by 100 fall-damage events not marked as recently hit, so any
            // bag drop at all fails the check.
            for (int i = 0; i < 100; i++) DropRules.onDrops(new LivingDropsEvent(zombie, world.damageSources().fall(), drops, false));
            return drops.isEmpty();
        });

        for (MachineBlock.Kind kind : MachineBlock.Kind.values()) {
            check("original_crafting_recipe_" + kind, () -> {
                String[] rows = switch (kind) {
                    case OPENER -> new String[]{"SIS", "SCS", "SSS"};
                    case RECYCLER -> new String[]{"SSS", "SCS", "SIS"};
                    case STORAGE -> new String[]{"SSS", "ICI", "SSS"};
                };
                ArrayList<ItemStack> input = new ArrayList<>();
                for (String row : rows) for (char c : row.toCharArray()) {
                    input.add(new ItemStack(c == 'S' ? Items.COBBLESTONE : c == 'I' ? Items.IRON_INGOT : Items.CHEST));
                }
                CraftingInput crafting = CraftingInput.of(3, 3, input);
                Optional<RecipeHolder<CraftingRecipe>> recipe = server.getRecipeManager()
                        .getRecipeFor(RecipeType.CRAFTING, crafting, world);
                // orElseThrow makes a missing recipe throw, which check records as a failure with
                // the exception text.
                ItemStack result = recipe.orElseThrow().value().assemble(crafting);
                return result.getItem() instanceof MachineItem item
                        && ((MachineBlock) item.getBlock()).kind == kind && result.getCount() == 1;
            });
        }
        EconomyChecks.run(server);
        ConfigAndMenuChecks.run(server);
        MachineLifecycleChecks.run(server);
        // These optional suites only run when the named mods are loaded, so their checks are
        // absent from the report otherwise.
        if (ModList.isLoaded("abyssalcraft")) {
            Combined18Checks.run(server);
            Combined18FortuneChecks.run(server);
            Combined18RegistryChecks.run(server);
        }
        if (ModList.isLoaded("ironchest")) { Combined19Checks.run(server); Combined19CycleChecks.run(server); }
        if (ModList.isLoaded("futureminecraf")) LegacyNativeChecks.verify(server);

        // Places a bag with three named diamonds into a real opener and leaves it for the server's
        // own ticker. tick later confirms the bag was opened through normal ticking rather than
        // direct tick calls.
        live = machine(server, 12, 12, MachineBlock.Kind.OPENER);
        ItemStack bag = LootBagsPort.bag(BagDefinition.byLegacy(0));
        liveContents = payload.copyWithCount(3);
        StackOps.contents(bag, List.of(liveContents));
        live.setItem(0, bag);
        // Writes an interim report whose passed flag is false because the stage is not "complete".
        // If the run stops before finish, that is what remains on disk.
        write("waiting_for_native_ticks");
        } catch (Throwable throwable) {
            errors.add("setup: " + throwable);
            throwable.printStackTrace();
            finish(server);
        }
    }

    static void tick(MinecraftServer server) {
        if (!started || finished) return;
        // Gives up after 600 server ticks, recording a timeout so the report fails, and still
        // writes it and halts.
        if (++ticks > 600) { errors.add("Native ticker timeout"); finish(server); return; }
        // Waits until the live opener reports at least 10 of its own ticks. Then it verifies the
        // lifecycle suite and that the bag left slot 0, its exact contents reached slot 9 and a
        // cooldown started.
        if (live != null && live.ticks() >= 10) {
            MachineLifecycleChecks.verify(server);
            check("native_ticker_actually_opens_bag", () ->
                    live.getItem(0).isEmpty()
                    && ItemStack.matches(liveContents, live.getItem(9))
                    && live.cooldown() > 0);
            finish(server);
        }
    }

    /**
     * Rewrites the whole report each call with the current check map, errors and economy
     * diagnostics, so the file always shows the latest stage.
     */
    private static void write(String stage) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.put("stage", stage);
        result.put("checked_at", Instant.now().toString());
        result.put("checks", checks);
        result.put("errors", errors);
        result.put("bag_tables", LootCatalog.tableSizes());
        result.put("loot_diagnostics", LootCatalog.diagnostics);
        result.put("recycle_diagnostics", RecycleEconomy.diagnostics);
        result.put("recycler_enabled", RecycleEconomy.ready);
        result.put("recipe_count", RecycleEconomy.recipeCount);
        result.put("recipe_inequality_violations", RecycleEconomy.violatedRecipes);
        result.put("zero_value_special_recipe_outputs", RecycleEconomy.quarantinedOutputs);
        result.put("max_bag_potential_numerator", RecycleEconomy.maximumBagReturn());
        result.put("new_bag_cost_numerator", 1_093_500L);
        result.put("credit_denominator", 729L);
        // Passes only at the final stage with no recorded errors and no false check. A check that
        // threw counts twice, as false and as an error.
        result.put("passed", stage.equals("complete") && errors.isEmpty()
                && !checks.containsValue(false));
        result.put("client_gui_runtime_verified", false);
        result.put("full_legacy_config_compatibility", false);
        result.put("full_mod_complete", false);
        // The path is relative to the server's working directory. An IO failure is rethrown
        // unchecked, and finish's finally block still releases the chunk and halts.
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/lootbags-runtime.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(result) + "\n");
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /**
     * Runs at most once: after setup failure, timeout or the live check. The persistence seed is
     * recorded as a check before the final write, so its result appears in the report.
     */
    private static void finish(MinecraftServer server) {
        if (finished) return;
        finished = true;
        try {
        check("prepare_disk_reload_fixtures", () -> PersistenceChecks.seed(server));
        write("complete");
        } finally {
        server.overworld().getChunkSource().removeTicketWithRadius(TicketType.FORCED, CHUNK, 2);
        server.halt(false);
        }
    }
}
