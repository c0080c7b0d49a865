// Stand-in for Minecraft's WorldgenRandom: a random with the worldgen reseeding recipes.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom extends LegacyRandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource source) { super(0L); this.source = source; }

    @Override public int nextInt(int bound) { return source.nextInt(bound); }
    @Override public int nextInt() { return source.nextInt(); }
    @Override public long nextLong() { return source.nextLong(); }
    @Override public float nextFloat() { return source.nextFloat(); }
    @Override public double nextDouble() { return source.nextDouble(); }
    @Override public double nextGaussian() { return source.nextGaussian(); }
    @Override public boolean nextBoolean() { return source.nextBoolean(); }
    @Override public void setSeed(long seed) { source.setSeed(seed); }

    /** Seeds from the world seed and a chunk, the same for that chunk every time (used by structures and carvers). */
    public void setLargeFeatureSeed(long seed, int chunkX, int chunkZ) {
        setSeed(seed);
        long a = nextLong(), b = nextLong();
        setSeed(chunkX * a ^ chunkZ * b ^ seed);
    }

    /** Seeds from the world seed and a block position, for a chunk's decorations. */
    public long setDecorationSeed(long seed, int minX, int minZ) {
        setSeed(seed);
        long a = nextLong() | 1L, b = nextLong() | 1L;
        long result = minX * a + minZ * b ^ seed;
        setSeed(result);
        return result;
    }

    /** Seeds for one feature of a decoration step. */
    public void setFeatureSeed(long decorationSeed, int index, int step) {
        setSeed(decorationSeed + index + 10000L * step);
    }
}
