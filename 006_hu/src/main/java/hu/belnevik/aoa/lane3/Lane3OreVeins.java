/*
 * Writes ore bytes in place into one chunk's terrain volume by replaying veins whose origins lie
 * in that chunk and its neighbours at lower x and lower z. Each origin chunk gets a Random seeded
 * from its coordinates, so every chunk replays identical draws for a shared origin and a vein
 * crossing a border comes out the same on both sides. Only positions inside the target chunk whose
 * byte passes the replaceable test are changed.
 */
package hu.belnevik.aoa.lane3;

import hu.belnevik.aoa.deeplands.DeeplandsOreGeometry;

import java.util.Random;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;

/** Seeded ore vein placement over generated terrain data. */
public final class Lane3OreVeins {
    /**
     * attempts is the number of veins per origin chunk; sizes run from minSize to maxSize, and
     * origin Y from minOriginY to minOriginY + originYCount - 1.
     */
    public record Vein(byte ore, int attempts, int minSize, int maxSize,
        int minOriginY, int originYCount) {}

    private final long seed;
    private final long multiplierX;
    private final long multiplierZ;
    private final IntPredicate replaceable;
    private final Vein[] veins;
    private final boolean margin;

    public Lane3OreVeins(long seed, IntPredicate replaceable, boolean margin,
        Vein... veins) {
        this.seed = seed;
        Random random = new Random(seed);
        // Dividing by 2 and multiplying back makes the value even, so adding 1 always yields an
        // odd multiplier.
        multiplierX = (random.nextLong() / 2L * 2L) + 1L;
        multiplierZ = (random.nextLong() / 2L * 2L) + 1L;
        this.replaceable = replaceable;
        this.veins = veins.clone();
        this.margin = margin;
    }

    public void generate(byte[] terrain, int chunkX, int chunkZ) {
        for (int topX = chunkX - 1; topX <= chunkX; topX++) {
            for (int topZ = chunkZ - 1; topZ <= chunkZ; topZ++) {
                // Precedence makes this (topX * multiplierX + topZ * multiplierZ) ^ seed, computed
                // in long arithmetic.
                Random random = new Random(topX * multiplierX
                    + topZ * multiplierZ ^ seed);
                for (Vein vein : veins) {
                    for (int attempt = 0; attempt < vein.attempts(); attempt++) {
                        // nextInt gives 1..maxSize, then raised to at least minSize: with minSize
                        // 4 and maxSize 8, a draw of 1 becomes 4.
                        int size = Math.max(vein.minSize(), random.nextInt(vein.maxSize()) + 1);
                        // With margin the offset is 2..15 inside the origin chunk; without it the
                        // offset is 1..16, so a draw of 15 at topX = 0 puts x at 16, in chunk 1.
                        int x = topX * 16 + 1
                            + (margin ? random.nextInt(14) + 1 : random.nextInt(16));
                        int y = vein.minOriginY()
                            + random.nextInt(vein.originYCount());
                        int z = topZ * 16 + 1
                            + (margin ? random.nextInt(14) + 1 : random.nextInt(16));
                        DeeplandsOreGeometry.visit(size, new BlockPos(x, y, z),
                            random, position -> {
                                // Clips every visited position to the volume's height and to the
                                // target chunk; the callback draws nothing from random, so the
                                // sequence stays the same whatever is clipped.
                                if (position.getY() < 0
                                    || position.getY() >= Lane3ChunkGenerator.HEIGHT
                                    || Math.floorDiv(position.getX(), 16) != chunkX
                                    || Math.floorDiv(position.getZ(), 16) != chunkZ) {
                                    return;
                                }
                                int index = Lane3ChunkGenerator.index(position.getX() & 15,
                                    position.getY(), position.getZ() & 15);
                                if (this.replaceable.test(terrain[index])) {
                                    terrain[index] = vein.ore();
                                }
                            });
                    }
                }
            }
        }
    }
}
