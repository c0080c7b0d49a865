/*
 * Runs over the 256 columns of the area, and in each column whose floor lies in the
 * `futureminecraf:frozenocean` biome replaces the contiguous solid blocks at and below the floor.
 * It writes only; nothing is read from `random` or `generator`.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Turns up to four solid layers of the ocean floor into packed ice in every
 * frozen-ocean column of the 16x16 area starting at the origin.
 */
public final class LegacyFrozenSurfaceFeature implements Feature {
    public static final LegacyFrozenSurfaceFeature INSTANCE = new LegacyFrozenSurfaceFeature();
    public static final MapCodec<LegacyFrozenSurfaceFeature> CODEC = MapCodec.unit(INSTANCE);

    @Override public MapCodec<LegacyFrozenSurfaceFeature> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean placed = false;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = origin.getX() + x, wz = origin.getZ() + z;
                // The worldgen ocean-floor height is the first Y above the floor, so a height of
                // 40 puts the floor block at 39.
                int floorY = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, wx, wz) - 1;
                BlockPos floor = new BlockPos(wx, floorY, wz);
                // The biome's key is compared by its string form; a biome with no key throws from
                // `orElseThrow`.
                if (!level.getBiome(floor).unwrapKey().orElseThrow().identifier().toString()
                        .equals("futureminecraf:frozenocean")) continue;
                // Depth 0 is the floor block itself; the first non-solid block ends the column, so
                // the ice always stays contiguous from the floor down.
                for (int depth = 0; depth < 4; depth++) {
                    BlockPos below = floor.below(depth);
                    if (!level.getBlockState(below).isSolid()) break;
                    // Flag 2 sends the change to clients without triggering neighbour updates.
                    level.setBlock(below, Blocks.PACKED_ICE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
        }
        return placed;
    }

    private LegacyFrozenSurfaceFeature() {}
}
