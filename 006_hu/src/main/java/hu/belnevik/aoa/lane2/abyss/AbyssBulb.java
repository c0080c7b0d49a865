/*
 * Enforces the support rule along three paths that end in the same check: a change to the block
 * below schedules a one-tick check, random ticks call the same tick, and tick breaks the block
 * with drops whenever canSurvive fails.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decorative plant that only survives on bulb stock, crimson nylium, grass or dirt,
 * and breaks when its support is lost.
 */
final class AbyssBulb extends Block {
    AbyssBulb(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState ground = level.getBlockState(pos.below());
        // bulb_stock is matched by registry id rather than by a block reference, so the check
        // still just returns false when no such block is registered.
        return AoaLegacy.id("bulb_stock").equals(BuiltInRegistries.BLOCK.getKey(ground.getBlock()))
                || ground.is(Blocks.CRIMSON_NYLIUM)
                || ground.is(Blocks.GRASS_BLOCK)
                || ground.is(Blocks.DIRT);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbor, BlockState neighbor_state,
                                     RandomSource random) {
        // Only a change below matters; breaking waits for a tick instead of returning air here, so
        // the block is removed through destroyBlock and drops itself.
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            ticks.scheduleTick(pos, this, 1);
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbor, neighbor_state, random);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Every bulb random-ticks, so one left on unsuitable ground with no neighbour change is
        // still removed eventually.
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tick(state, level, pos, random);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!canSurvive(state, level, pos)) level.destroyBlock(pos, true);
    }
}
