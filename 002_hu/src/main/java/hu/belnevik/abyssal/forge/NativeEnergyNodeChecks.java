/*
 * Exercises the energy node blocks in a live server level and writes a pass/fail report as JSON.
 * start places all ten collector and pedestal variants in the overworld and runs checks on
 * capacity, block-entity save and load, the drop codec, destruction and placement. It then leaves
 * one pedestal charging a book. tick must be called repeatedly afterwards; once that pedestal has
 * counted four ticks, it runs the last two checks, writes qa/abyssal-energy-node-runtime.json
 * once, and returns true from then on. All results collect in static state that nothing resets.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.welvadex.abyssalcraft.api.energy.IEnergyCollector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;

public final class NativeEnergyNodeChecks {
    /**
     * Results keyed by check name, in insertion order; a repeated name overwrites its earlier
     * result, but its error entry stays.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * One entry per failed check, either "name: false" or the thrown exception's text; an empty
     * list is one of the conditions for passed.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Pedestal left charging a book by start and read by tick; it stays null until start has run,
     * so tick keeps waiting.
     */
    private static NativeEnergyNodeEntity live;
    /**
     * Set when the report is written, so later tick calls return true at once without rechecking.
     */
    private static boolean finished;

    /**
     * Catches any Throwable, including a failed cast or a null dereference inside the lambda, and
     * records it as a failure instead of aborting start.
     */
    private static void check(String name, Supplier<Boolean> test) {
        try { boolean pass = test.get(); checks.put(name, pass); if (!pass) errors.add(name + ": false"); }
        catch (Throwable t) { checks.put(name, false); errors.add(name + ": " + t); }
    }

    public static void start(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Ten variants: collectors at y 106 and pedestals at y 110, spaced 3 blocks apart along x
        // from 2 to 14; variant 0 is the untiered block and variants 1 to 4 are the tiered block.
        for (boolean pedestal : new boolean[] {false, true}) for (int variant = 0; variant < 5; variant++) {
            // Variants 0 and 1 both map to tier index 0, so the untiered block also gets a
            // DIMENSION value.
            NativeEnergyTier tier = NativeEnergyTier.values()[Math.max(0, variant - 1)];
            NativeEnergyNodeBlock block = (NativeEnergyNodeBlock) (pedestal ? variant == 0 ? NativeAbyssalPort.ENERGY_PEDESTAL.get() : NativeAbyssalPort.TIERED_ENERGY_PEDESTAL.get()
                : variant == 0 ? NativeAbyssalPort.COLLECTOR.get() : NativeAbyssalPort.TIERED_COLLECTOR.get());
            BlockState state = block.defaultBlockState().setValue(NativeEnergyBankBlock.DIMENSION, tier);
            BlockPos pos = new BlockPos(2 + variant * 3, pedestal ? 110 : 106, 3);
            level.setBlock(pos, state, Block.UPDATE_ALL);
            NativeEnergyNodeEntity node = (NativeEnergyNodeEntity) level.getBlockEntity(pos);
            String suffix = (pedestal ? "pedestal_" : "collector_") + (variant == 0 ? "normal" : tier.getSerializedName());
            // Expected capacity is base times multiplier; e.g. a pedestal at variant 3 uses index
            // 2, giving 5000 * 2.5 = 12500, and a plain collector gives 1000.
            int expected = (int) ((pedestal ? 5000 : 1000) * (variant == 0 ? 1.0 : new double[] {1.5, 2.0, 2.5, 3.0}[variant - 1]));
            check("original_capacity_and_inventory_" + suffix, () -> node instanceof IEnergyCollector && node.getMaxEnergy() == expected && node.getContainerSize() == (pedestal ? 1 : 0) && node.getMaxStackSize() == 1);
            // Stores just under capacity (998.75 for a plain collector), so a clamp to the maximum
            // or a lost fraction shows up in later comparisons.
            float balance = expected - 1.25F; node.addEnergy(balance);
            // Only pedestals get the book, since collectors have no slots; its 123.5 charge lets
            // the roundtrip tell it apart from an uncharged book.
            ItemStack book = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get()); NativePotentialEnergy.set(book, 123.5F);
            if (pedestal) node.setItem(0, book);
            // Loads the saved tag into a fresh entity with the same position and state, and
            // requires no load problems and an identical re-save.
            check("native_block_entity_roundtrip_" + suffix, () -> {
                CompoundTag saved = node.saveWithFullMetadata(level.registryAccess());
                NativeEnergyNodeEntity restored = new NativeEnergyNodeEntity(pos, state);
                ProblemReporter.Collector problems = new ProblemReporter.Collector();
                restored.loadWithComponents(TagValueInput.create(problems, level.registryAccess(), saved));
                return problems.isEmpty() && saved.equals(restored.saveWithFullMetadata(level.registryAccess())) && restored.getContainedEnergy() == balance
                    && restored.getMaxEnergy() == expected && (!pedestal || ItemStack.matches(book, restored.getItem(0)));
            });
            // The first drop is reused by later checks, so an empty drop list throws here, outside
            // check, and aborts start.
            List<ItemStack> drops = Block.getDrops(state, level, pos, node, null, new ItemStack(Items.DIAMOND_PICKAXE));
            ItemStack dropped = drops.getFirst(); NativeEnergyBlockItem item = (NativeEnergyBlockItem) dropped.getItem();
            // After an NBT roundtrip the stack must still carry the energy and hold no container
            // or block-entity data, so a pedestal's book never travels inside the dropped block.
            check("item_energy_tier_codec_" + suffix, () -> {
                RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
                ItemStack restored = ItemStack.OPTIONAL_CODEC.parse(ops, ItemStack.OPTIONAL_CODEC.encodeStart(ops, dropped).getOrThrow()).getOrThrow();
                return drops.size() == 1 && ItemStack.matches(restored, dropped) && item.getMaxEnergy(restored) == expected && NativePotentialEnergy.get(restored) == balance
                    && restored.getMaxStackSize() == 1 && !restored.has(DataComponents.CONTAINER) && !restored.has(DataComponents.BLOCK_ENTITY_DATA);
            });
            check("real_destroy_separates_stored_item_from_block_" + suffix, () -> {
                AABB bounds = new AABB(pos).inflate(1.25);
                // Clears loose items within 1.25 blocks first, so only this destruction's drops
                // are counted: one charged block item, plus the stored book for a pedestal.
                for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, bounds)) entity.discard();
                if (!level.destroyBlock(pos, true)) return false;
                List<ItemStack> actual = level.getEntitiesOfClass(ItemEntity.class, bounds).stream().map(ItemEntity::getItem).toList();
                return actual.size() == (pedestal ? 2 : 1) && actual.stream().filter(s -> s.is(block.asItem()) && s.getCount() == 1 && NativePotentialEnergy.get(s) == balance).count() == 1
                    && (!pedestal || actual.stream().filter(s -> ItemStack.matches(s, book)).count() == 1);
            });
            check("placement_callback_restores_energy_tier_and_empty_slot_" + suffix, () -> {
                BlockPos at = pos.above();
                // Rebuilds the state from the dropped stack's block-state component, places it one
                // block above, and calls setPlacedBy with a null placer.
                BlockState restoredState = dropped.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY).apply(block.defaultBlockState());
                level.setBlock(at, restoredState, Block.UPDATE_ALL);
                block.setPlacedBy(level, at, restoredState, null, dropped);
                NativeEnergyNodeEntity restored = (NativeEnergyNodeEntity) level.getBlockEntity(at);
                return restored.getContainedEnergy() == balance && restored.getMaxEnergy() == expected && restored.isEmpty()
                    && restoredState.getValue(NativeEnergyBankBlock.DIMENSION) == tier;
            });
        }
        // A separate plain pedestal, with capacity 5000, used for the ticking checks.
        BlockPos at = new BlockPos(12, 110, 12);
        level.setBlock(at, NativeAbyssalPort.ENERGY_PEDESTAL.get().defaultBlockState(), Block.UPDATE_ALL);
        live = (NativeEnergyNodeEntity) level.getBlockEntity(at);
        // 100 energy against a book at 4999: the check expects one tick to move only 1 unit,
        // leaving 99 in the pedestal and the book at 5000.
        check("partial_book_charge_preserves_excess_energy", () -> {
            ItemStack full = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get()); NativePotentialEnergy.set(full, 4999.0F);
            live.addEnergy(100.0F); live.setItem(0, full); live.tick();
            return live.getContainedEnergy() == 99.0F && NativePotentialEnergy.get(live.getItem(0)) == 5000.0F;
        });
        check("clear_content_removes_pedestal_item", () -> { live.clearContent(); return live.isEmpty() && live.getItem(0).isEmpty(); });
        // Consuming Float.MAX_VALUE drains whatever is left, so the pedestal starts the tick
        // checks at exactly 100 with an uncharged book.
        live.consumeEnergy(Float.MAX_VALUE); live.addEnergy(100.0F); live.setItem(0, new ItemStack(NativeAbyssalPort.BOOKS.get(0).get()));
    }

    public static boolean tick(MinecraftServer server) {
        // Returns false until start has set live and the pedestal has counted four server ticks,
        // so the caller keeps polling.
        if (finished) return true; if (live == null || live.nativeTicks() < 4) return false;
        // Four ticks move at most 80 at 20 per tick; 60 is the lower bound the check accepts.
        check("actual_native_pedestal_ticker_charges_book", () -> NativePotentialEnergy.get(live.getItem(0)) >= 60.0F);
        // Whatever left the pedestal must be in the book, and the two must sum to the 100 set at
        // the end of start.
        check("actual_native_pedestal_ticker_conserves_energy", () -> live.getContainedEnergy() + NativePotentialEnergy.get(live.getItem(0)) == 100.0F);
        finished = true; LinkedHashMap<String, Object> out = new LinkedHashMap<>(); out.put("checked_at", Instant.now().toString()); out.put("checks", checks); out.put("errors", errors);
        // passed needs both an empty error list and no false result; the other fields are fixed
        // values.
        out.put("passed", errors.isEmpty() && !checks.containsValue(false)); out.put("native_variants_tested", 10); out.put("native_destroy_and_placement_callbacks_tested", true);
        out.put("interactive_player_placement_tested", false); out.put("statue_generation_implemented", false);
        // The path is relative to the working directory; an I/O failure is rethrown unchecked
        // after finished is already true.
        try { Files.createDirectories(Path.of("qa")); Files.writeString(Path.of("qa/abyssal-energy-node-runtime.json"),
            new GsonBuilder().setPrettyPrinting().create().toJson(out) + "\n"); } catch (Exception e) { throw new IllegalStateException(e); }
        return true;
    }

    private NativeEnergyNodeChecks() {}
}
