/*
 * Runs a sapling that grows into a Creeponia tree, either on a random tick (1 in 49, when the
 * light above it is at least 9) or on a successful bonemeal (20.25% chance). grow checks that the
 * area is loaded and that the sapling is unchanged. It then has CreeponiaTree plan the blocks,
 * reading the world through a lookup, and writes the plan only if the plan covers the sapling's
 * own position.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.lane3.Lane3PlantBlock;

import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

final class CreepSapling extends Lane3PlantBlock implements BonemealableBlock {
    CreepSapling(BlockBehaviour.Properties properties) {
        super(properties, "creeponia_grass", "creeponia_dirt");
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(49) == 0 && level.getMaxLocalRawBrightness(pos.above()) >= 9) {
            grow(level, pos, state, random);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource _source) {
        // Bonemeal is accepted wherever the sapling could survive, even if growth later does
        // nothing.
        return state.canSurvive(level, pos);
    }

    @Override
    public boolean isBonemealSuccess(Level _level, RandomSource random, BlockPos _pos, BlockState _state,
                                     BonemealSource _source) {
        return random.nextFloat() < 0.2025F;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state,
                                BonemealSource _source) {
        // A successful bonemeal tries to grow at once, but grow's own checks can still leave the
        // sapling in place.
        grow(level, pos, state, random);
    }

    private void grow(ServerLevel level, BlockPos origin, BlockState sapling, RandomSource random) {
        // Needs a 7x7 column area around the sapling loaded before planning.
        if (!level.hasChunksAt(
                origin.getX() - 3,
                origin.getZ() - 3,
                origin.getX() + 3,
                origin.getZ() + 3)) {
            return;
        }
        // The stored state must still equal the given sapling state exactly, and it must still be
        // able to survive.
        if (level.getBlockState(origin) != sapling || !sapling.canSurvive(level, origin)) return;
        // The sapling's own position reads as air so the trunk may replace it.
        CreeponiaTree tree = new CreeponiaTree(
                pos -> level.isOutsideBuildHeight(pos)
                        ? null
                        : level.isLoaded(pos)
                                ? pos.equals(origin)
                                        ? Blocks.AIR.defaultBlockState()
                                        : level.getBlockState(pos)
                                : null,
                new Random(random.nextLong()));
        // The lookup gives null outside the build height or in unloaded chunks. The tree's Random
        // is seeded from the level's random source.
        Map<BlockPos, BlockState> blocks = tree.select(origin, true);
        // If the plan does not cover the origin, nothing is written and the sapling stays.
        if (!blocks.containsKey(origin)) return;
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(block.getKey(), block.getValue(), Block.UPDATE_ALL);
        }
    }
}
