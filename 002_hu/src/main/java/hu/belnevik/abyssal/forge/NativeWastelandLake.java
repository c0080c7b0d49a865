/*
 * Places one Wasteland lake: a blob of up to 16x8x16 made of 4..7 overlapping ellipsoids, whose
 * lower half is filled with the given state (liquid coralium or abyssal stone) and whose upper
 * half is cleared. The lake sinks to the ground first, and is refused near a protected volume,
 * where a liquid touches its open part, or where its filled part would leak into open space.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class NativeWastelandLake {
    public static boolean place(WorldGenLevel level, RandomSource random, BlockPos origin, BlockState fill) {
        while (origin.getY() > level.getMinY() + 5 && level.isEmptyBlock(origin)) origin = origin.below();
        if (origin.getY() <= level.getMinY() + 4) return false;
        BlockPos corner = origin.offset(-8, -4, -8);
        if (NativeWastelandProtection.protectedVolume(level, new BoundingBox(corner.getX(), corner.getY(), corner.getZ(),
                corner.getX() + 15, corner.getY() + 7, corner.getZ() + 15))) return false;
        boolean[] shape = new boolean[16 * 16 * 8];
        int blobs = random.nextInt(4) + 4;
        for (int i = 0; i < blobs; i++) {
            double sx = random.nextDouble() * 6 + 3, sy = random.nextDouble() * 4 + 2, sz = random.nextDouble() * 6 + 3;
            double cx = random.nextDouble() * (16 - sx - 2) + 1 + sx / 2, cy = random.nextDouble() * (8 - sy - 4) + 2 + sy / 2, cz = random.nextDouble() * (16 - sz - 2) + 1 + sz / 2;
            for (int x = 1; x < 15; x++)
                for (int z = 1; z < 15; z++)
                    for (int y = 1; y < 7; y++) {
                        double dx = (x - cx) / (sx / 2), dy = (y - cy) / (sy / 2), dz = (z - cz) / (sz / 2);
                        if (dx * dx + dy * dy + dz * dz < 1.0D) shape[(x * 16 + z) * 8 + y] = true;
                    }
        }
        // A cell next to the blob but outside it must not hold a liquid above the waterline, nor be
        // open (not solid and not the fill) below it.
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 0; y < 8; y++) {
                    if (shape[(x * 16 + z) * 8 + y] || !edge(shape, x, y, z)) continue;
                    BlockState state = level.getBlockState(corner.offset(x, y, z));
                    if (y >= 4 && !state.getFluidState().isEmpty()) return false;
                    if (y < 4 && !state.isSolid() && state != fill) return false;
                }
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 0; y < 8; y++) {
                    if (!shape[(x * 16 + z) * 8 + y]) continue;
                    BlockPos at = corner.offset(x, y, z);
                    if (level.ensureCanWrite(at)) level.setBlock(at, y >= 4 ? Blocks.AIR.defaultBlockState() : fill, Block.UPDATE_CLIENTS);
                }
        return true;
    }

    private static boolean edge(boolean[] shape, int x, int y, int z) {
        return x < 15 && shape[((x + 1) * 16 + z) * 8 + y] || x > 0 && shape[((x - 1) * 16 + z) * 8 + y]
                || z < 15 && shape[(x * 16 + z + 1) * 8 + y] || z > 0 && shape[(x * 16 + z - 1) * 8 + y]
                || y < 7 && shape[(x * 16 + z) * 8 + y + 1] || y > 0 && shape[(x * 16 + z) * 8 + y - 1];
    }

    private NativeWastelandLake() {
    }
}
