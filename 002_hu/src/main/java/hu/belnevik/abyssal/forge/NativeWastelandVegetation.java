/*
 * A world-generation feature that only acts in the wasteland dimension and otherwise reports no
 * placement. Each call makes five rounds of random draws for thistle and thorn patches. Each patch
 * picks a random centre near the origin, skips the area if a protected volume overlaps it, then
 * tries 64 scattered spots and places the block only where the spot is writable, empty and the
 * block can survive there.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Wasteland decorative feature scattering thistle and thorn patches. */
public record NativeWastelandVegetation() implements Feature {
    /**
     * A unit codec: the feature has no configuration, so decoding always yields a fresh empty
     * record.
     */
    public static final MapCodec<NativeWastelandVegetation> CODEC = MapCodec.unit(NativeWastelandVegetation::new);

    public MapCodec<NativeWastelandVegetation> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (!level.getLevel().dimension().equals(NativeWasteland.DIMENSION)) {
            return false;
        }
        // Per call, each of five rounds gives thistle a 1-in-4 chance and thorn a 1-in-8 chance,
        // so on average 1.25 thistle and 0.625 thorn patches.
        for (int i = 0; i < 5; i++) {
            if (random.nextInt(4) == 0) {
                patch(level, random, origin, NativeWasteland.THISTLE.get());
            }
            if (random.nextInt(8) == 0) {
                patch(level, random, origin, NativeWasteland.THORN.get());
            }
        }
        return true;
    }

    private static void patch(WorldGenLevel level, RandomSource random, BlockPos origin, Block block) {
        // The centre lies 8 to 23 blocks past the origin on each horizontal axis.
        int x = origin.getX() + random.nextInt(16) + 8;
        int z = origin.getZ() + random.nextInt(16) + 8;
        // The surface height is doubled to form the bound for the random centre height; for a
        // surface of 70 the centre y is drawn from 0 to 139.
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) * 2;
        // nextInt needs a positive bound, so a zero or negative height skips the patch.
        if (top <= 0) {
            return;
        }
        BlockPos at = new BlockPos(x, random.nextInt(top), z);
        // The 15x7x15 box matches the reach of the scatter loop below: horizontal offsets span -7
        // to 7 and vertical ones -3 to 3.
        if (NativeWastelandProtection.protectedVolume(level,
                new BoundingBox(x - 7, at.getY() - 3, z - 7, x + 7, at.getY() + 3, z + 7))) {
            return;
        }
        for (int i = 0; i < 64; i++) {
            BlockPos target = at.offset(random.nextInt(8) - random.nextInt(8),
                    random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
            if (!level.ensureCanWrite(target) || !level.isEmptyBlock(target)) {
                continue;
            }
            if (block.defaultBlockState().canSurvive(level, target)) {
                // UPDATE_CLIENTS sends the change to clients without neighbour updates.
                level.setBlock(target, block.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }
}
