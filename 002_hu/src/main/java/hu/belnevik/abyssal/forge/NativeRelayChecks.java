/*
 * Runs an in-game self-test of the energy relay blocks on a live server and writes the results to
 * a JSON report. start builds every test rig in the overworld at fixed positions from y 260 upward
 * and runs most checks at once, driving tick and transferPE by hand. It also leaves one relay
 * between two collectors for the server to tick on its own. tick must be called repeatedly after
 * start: it waits until that relay has ticked 40 times, records the last two checks and writes the
 * report once. All results collect in the shared static checks map and errors list.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.welvadex.abyssalcraft.api.energy.IEnergyTransporter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

public final class NativeRelayChecks {

    /**
     * Check name to result, in run order; a later check with the same name would overwrite the
     * earlier entry.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();
    /**
     * The relay left for the server to tick, with its source and target collectors; it stays null
     * until the end of start, which keeps tick waiting.
     */
    private static NativeEnergyRelayEntity live;
    private static NativeEnergyNodeEntity source, target;
    /**
     * Once true, tick returns true at once without checking or writing anything.
     */
    private static boolean finished;

    /**
     * Runs one test and never lets it throw. A false result, or any Throwable such as a failed
     * cast or a null block entity, records false and adds the name with the reason to errors, so
     * later checks still run.
     */
    private static void check(String name, Supplier<Boolean> test) {
        try {
            boolean ok = test.get();
            checks.put(name, ok);
            if (!ok) errors.add(name + ": false");
        } catch (Throwable t) {
            checks.put(name, false);
            errors.add(name + ": " + t);
        }
    }

    /**
     * Places a relay and returns its block entity. Variant 0 uses the plain relay block, and
     * variants 1 to 4 use the tiered block with tier index variant - 1, so variant 1 gets the
     * first tier. The cast assumes the placed block created this entity type.
     */
    private static NativeEnergyRelayEntity relay(MinecraftServer server, BlockPos pos, int variant, Direction facing) {
        Block block = (variant == 0 ? NativeAbyssalPort.RELAY : NativeAbyssalPort.TIERED_RELAY).get();
        NativeEnergyTier tier = NativeEnergyTier.values()[Math.max(0, variant - 1)];
        server.overworld().setBlock(pos, block.defaultBlockState()
            .setValue(NativeEnergyRelayBlock.FACING, facing)
            .setValue(NativeEnergyBankBlock.DIMENSION, tier), Block.UPDATE_ALL);
        return (NativeEnergyRelayEntity) server.overworld().getBlockEntity(pos);
    }

    /**
     * Places a collector node, replacing whatever was at pos, and starts it with the given
     * balance.
     */
    private static NativeEnergyNodeEntity collector(MinecraftServer server, BlockPos pos, float balance) {
        ServerLevel level = server.overworld();
        level.setBlock(pos, NativeAbyssalPort.COLLECTOR.get().defaultBlockState(), Block.UPDATE_ALL);
        NativeEnergyNodeEntity node = (NativeEnergyNodeEntity) level.getBlockEntity(pos);
        node.addEnergy(balance);
        return node;
    }

    public static void start(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Five relay profiles, variant 0 and tiers 1 to 4, each on its own column 3 blocks apart
        // along x.
        for (int v = 0; v < 5; v++) {
            final int variant = v;
            final BlockPos pos = new BlockPos(2 + v * 3, 260, 2);
            final NativeEnergyRelayEntity device = relay(server, pos, variant, Direction.UP);
            // Expected profile: variant 0 has capacity 500, range 4, drain 5 and transfer 10. Tier
            // v has 500 + 100v, 4 + 2v, 10 + 10v and 20 + 10v, so v = 3 gives 800, 10, 40 and 50.
            final int capacity = variant == 0 ? 500 : 500 + variant * 100;
            final int range = variant == 0 ? 4 : 4 + variant * 2;
            final float drain = variant == 0 ? 5f : 10 + variant * 10;
            final float transfer = variant == 0 ? 10f : 20 + variant * 10;
            // Floats are compared with ==, so the rules must hold these exact values.
            check("original_relay_profile_" + v, () -> device instanceof IEnergyTransporter &&
                device.getMaxEnergy() == capacity && device.rules().range() == range &&
                device.rules().drain() == drain && device.rules().transfer() == transfer);

            // Fills to just under capacity with a fractional part, for example 499.75 for variant
            // 0, so the later checks would expose a balance that was rounded, clamped or reset.
            device.addEnergy(capacity - 0.25f);
            check("native_relay_roundtrip_direction_and_balance_" + v, () -> {
                // Saves, loads into a fresh entity and saves again; the two tags must be equal and
                // the loader must report no problems.
                CompoundTag saved = device.saveWithFullMetadata(level.registryAccess());
                NativeEnergyRelayEntity restored = new NativeEnergyRelayEntity(pos, device.getBlockState());
                ProblemReporter.Collector problems = new ProblemReporter.Collector();
                restored.loadWithComponents(TagValueInput.create(problems, level.registryAccess(), saved));
                return problems.isEmpty() && saved.equals(restored.saveWithFullMetadata(level.registryAccess())) &&
                    restored.getContainedEnergy() == capacity - 0.25f &&
                    restored.getBlockState().getValue(NativeEnergyRelayBlock.FACING) == Direction.UP;
            });

            check("relay_drop_item_codec_and_capacity_" + v, () -> {
                // Takes the first of the drops the relay gives when mined with a diamond pickaxe;
                // an empty drop list makes getFirst throw, which check records as a failure.
                ItemStack drop = Block.getDrops(device.getBlockState(), level, pos, device, null,
                    new ItemStack(Items.DIAMOND_PICKAXE)).getFirst();
                var ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
                // Encodes and decodes the stack through the registry-aware codec; the drop must
                // come back unchanged, stay unstackable, and keep the capacity and the 0.25-short
                // balance.
                ItemStack restored = ItemStack.OPTIONAL_CODEC.parse(ops,
                    ItemStack.OPTIONAL_CODEC.encodeStart(ops, drop).getOrThrow()).getOrThrow();
                return ItemStack.matches(drop, restored) && drop.getMaxStackSize() == 1 &&
                    ((NativeEnergyBlockItem) drop.getItem()).getMaxEnergy(drop) == capacity &&
                    NativePotentialEnergy.get(drop) == capacity - 0.25f;
            });

            check("relay_placement_restores_tier_and_balance_" + v, () -> {
                // Builds the placed state from the drop's block-state component, so the tier comes
                // from the item, then forces WEST. Placing it one block above and calling
                // setPlacedBy with no placer must hand capacity and balance back to the new
                // entity.
                ItemStack drop = NativeEnergyBlockItem.drop(device.getBlockState(), device);
                var relayBlock = (NativeEnergyRelayBlock) device.getBlockState().getBlock();
                BlockState state = drop.getOrDefault(DataComponents.BLOCK_STATE,
                        BlockItemStateProperties.EMPTY)
                    .apply(relayBlock.defaultBlockState()).setValue(NativeEnergyRelayBlock.FACING, Direction.WEST);
                BlockPos at = pos.above();
                level.setBlock(at, state, Block.UPDATE_ALL);
                relayBlock.setPlacedBy(level, at, state, null, drop);
                NativeEnergyRelayEntity restored = (NativeEnergyRelayEntity) level.getBlockEntity(at);
                return restored.getMaxEnergy() == capacity && restored.getContainedEnergy() == capacity - 0.25f &&
                    state.getValue(NativeEnergyRelayBlock.FACING) == Direction.WEST;
            });

            check("all_six_facing_cycles_keep_entity_tier_and_energy_" + v, () -> {
                NativeEnergyRelayEntity original = device;
                // Six cycles walk through all Direction values in ordinal order and return to UP.
                // Each step must keep the same block entity instance, not a new one, with energy
                // and capacity intact.
                for (int i = 0; i < 6; i++) {
                    BlockState state = level.getBlockState(pos);
                    BlockState next = state.cycle(NativeEnergyRelayBlock.FACING);
                    if (next.getValue(NativeEnergyRelayBlock.FACING) !=
                            Direction.values()[(state.getValue(NativeEnergyRelayBlock.FACING).ordinal() + 1) % 6]) {
                        return false;
                    }
                    level.setBlock(pos, next, Block.UPDATE_ALL);
                    if (level.getBlockEntity(pos) != original || original.getContainedEnergy() != capacity - 0.25f ||
                            original.getMaxEnergy() != capacity) {
                        return false;
                    }
                }
                return original.getBlockState().getValue(NativeEnergyRelayBlock.FACING) == Direction.UP;
            });

            check("each_profile_collects_original_quanta_without_overdrain_" + v, () -> {
                // A fresh relay facing SOUTH draws from a collector on its north side. After 20
                // manual ticks it must hold exactly one drain quantum: for variant 0 that is 5,
                // leaving 95 in the source.
                BlockPos at = new BlockPos(3 + variant * 2, 270, 4);
                NativeEnergyRelayEntity r = relay(server, at, variant, Direction.SOUTH);
                NativeEnergyNodeEntity s = collector(server, at.north(), 100f);
                for (int i = 0; i < 20; i++) r.tick();
                return r.getContainedEnergy() == drain && s.getContainedEnergy() == 100f - drain;
            });

            check("each_profile_respects_original_transfer_range_" + v, () -> {
                // Clears range + 1 blocks east, puts an empty collector exactly at the edge of
                // range and moves one transfer quantum. For variant 2 the range is 8, so the relay
                // falls from 100 to 60 and the collector gets 40.
                BlockPos at = new BlockPos(2, 276 + variant * 3, 2);
                NativeEnergyRelayEntity r = relay(server, at, variant, Direction.EAST);
                for (int i = 1; i <= range + 1; i++)
                    level.setBlock(at.east(i), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                r.addEnergy(100f);
                NativeEnergyNodeEntity end = collector(server, at.east(range), 0f);
                r.transferPE(Direction.EAST, transfer);
                return r.getContainedEnergy() == 100f - transfer && end.getContainedEnergy() == transfer;
            });
        }

        // For each of the six facings, clears five blocks on every side of one shared origin, and
        // the origin itself, so the last facing's rig is gone before the next is built. It then
        // sends 10 to a collector 4 blocks away.
        BlockPos origin = new BlockPos(7, 296, 7);
        for (Direction facing : Direction.values()) {
            check("native_transfer_in_direction_" + facing, () -> {
                for (Direction d : Direction.values())
                    for (int i = 1; i <= 5; i++)
                        level.setBlock(origin.relative(d, i), Blocks.AIR.defaultBlockState(),
                            Block.UPDATE_CLIENTS);
                level.setBlock(origin, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                NativeEnergyRelayEntity r = relay(server, origin, 0, facing);
                r.addEnergy(100f);
                NativeEnergyNodeEntity end = collector(server, origin.relative(facing, 4), 0f);
                r.transferPE(facing, 10f);
                return r.getContainedEnergy() == 90f && end.getContainedEnergy() == 10f;
            });
        }
        // Stone two blocks out must stop the whole transfer, so neither side changes.
        check("solid_block_stops_transfer", () -> {
            BlockPos at = new BlockPos(2, 304, 2);
            NativeEnergyRelayEntity r = relay(server, at, 0, Direction.EAST);
            r.addEnergy(100f);
            NativeEnergyNodeEntity end = collector(server, at.east(4), 0f);
            level.setBlock(at.east(2), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            r.transferPE(Direction.EAST, 10f);
            return r.getContainedEnergy() == 100f && end.getContainedEnergy() == 0f;
        });

        // Reuses the relay and collector left at y 304 by the previous check, so this check must
        // run after it. Swapping the stone for a slab must let the 10 through.
        check("partial_collision_shape_allows_transfer", () -> {
            BlockPos at = new BlockPos(2, 304, 2);
            NativeEnergyRelayEntity r = (NativeEnergyRelayEntity) level.getBlockEntity(at);
            level.setBlock(at.east(2), Blocks.STONE_SLAB.defaultBlockState(), Block.UPDATE_CLIENTS);
            r.transferPE(Direction.EAST, 10f);
            return r.getContainedEnergy() == 90f &&
                ((NativeEnergyNodeEntity) level.getBlockEntity(at.east(4))).getContainedEnergy() == 10f;
        });
        // The collector sits one block past the plain relay's range of 4.
        check("beyond_range_not_reached", () -> {
            BlockPos at = new BlockPos(2, 306, 2);
            NativeEnergyRelayEntity r = relay(server, at, 0, Direction.EAST);
            r.addEnergy(100f);
            NativeEnergyNodeEntity end = collector(server, at.east(5), 0f);
            r.transferPE(Direction.EAST, 10f);
            return r.getContainedEnergy() == 100f && end.getContainedEnergy() == 0f;
        });
        // A collector at distance 2 holding 1000 must stop the beam before the empty one at
        // distance 4, and the relay must keep its energy.
        check("full_first_container_blocks_second_container", () -> {
            BlockPos at = new BlockPos(2, 308, 2);
            NativeEnergyRelayEntity r = relay(server, at, 0, Direction.EAST);
            r.addEnergy(100f);
            collector(server, at.east(2), 1000f);
            NativeEnergyNodeEntity end = collector(server, at.east(4), 0f);
            r.transferPE(Direction.EAST, 10f);
            return r.getContainedEnergy() == 100f && end.getContainedEnergy() == 0f;
        });
        // A receiver at 999 accepts only 1 of the 10 sent; the relay must keep the other 9 and end
        // at 99.
        check("partial_receiver_preserves_relay_excess", () -> {
            BlockPos at = new BlockPos(2, 310, 2);
            NativeEnergyRelayEntity r = relay(server, at, 0, Direction.EAST);
            r.addEnergy(100f);
            NativeEnergyNodeEntity end = collector(server, at.east(4), 999f);
            r.transferPE(Direction.EAST, 10f);
            return r.getContainedEnergy() == 99f && end.getContainedEnergy() == 1000f;
        });
        // The relay starts at 499 of 500, so collection may take only 1 from the source, leaving
        // 99, rather than a full quantum.
        check("partial_relay_does_not_destroy_source_energy", () -> {
            BlockPos at = new BlockPos(2, 312, 2);
            NativeEnergyRelayEntity r = relay(server, at, 0, Direction.EAST);
            r.addEnergy(499f);
            NativeEnergyNodeEntity s = collector(server, at.west(), 100f);
            for (int i = 0; i < 20; i++) r.tick();
            return r.getContainedEnergy() == 500f && s.getContainedEnergy() == 99f;
        });
        // A redstone block above powers the relay. Over 80 ticks nativeTicks must stay 0, and
        // neither the source behind it nor the collector ahead may change.
        check("redstone_pauses_both_directions", () -> {
            BlockPos at = new BlockPos(2, 314, 2);
            NativeEnergyRelayEntity r = relay(server, at, 0, Direction.EAST);
            r.addEnergy(100f);
            NativeEnergyNodeEntity s = collector(server, at.west(), 100f);
            NativeEnergyNodeEntity end = collector(server, at.east(3), 0f);
            level.setBlock(at.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            for (int i = 0; i < 80; i++) r.tick();
            return r.nativeTicks() == 0 && r.getContainedEnergy() == 100f &&
                s.getContainedEnergy() == 100f && end.getContainedEnergy() == 0f;
        });

        // This rig is never ticked here; the server's own block entity ticking drives it, and tick
        // inspects it later.
        BlockPos at = new BlockPos(6, 316, 6);
        live = relay(server, at, 0, Direction.EAST);
        source = collector(server, at.west(), 100f);
        target = collector(server, at.east(4), 0f);
    }

    /**
     * Polled after start; returns false while waiting. After 40 automatic relay ticks, 10 must
     * have left the source and reached the target with the relay empty, and the three balances
     * must still sum to 100.
     */
    public static boolean tick(MinecraftServer server) {
        if (finished) return true;
        if (live == null || live.nativeTicks() < 40) return false;
        check("real_relay_block_entity_ticks_collect_and_deliver", () ->
            source.getContainedEnergy() == 90f && live.getContainedEnergy() == 0f && target.getContainedEnergy() == 10f);
        check("real_relay_ticker_conserves_total_energy", () ->
            source.getContainedEnergy() + live.getContainedEnergy() + target.getContainedEnergy() == 100f);
        // Set before the report is written, so even if the write throws, every later call returns
        // true and the write is not retried.
        finished = true;
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        out.put("checked_at", Instant.now().toString());
        out.put("checks", checks);
        out.put("errors", errors);
        // passed needs both an empty error list and no false entry in the map.
        out.put("passed", errors.isEmpty() && !checks.containsValue(false));
        out.put("native_profiles_tested", 5);
        out.put("native_automatic_relay_ticks_tested", true);
        out.put("connected_player_rotation_tested", false);
        try {
            // Paths resolve against the process working directory; any I/O failure surfaces as an
            // IllegalStateException.
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-relay-runtime.json"),
                new GsonBuilder().setPrettyPrinting().create().toJson(out) + "\n");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private NativeRelayChecks() {}
}
