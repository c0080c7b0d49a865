// Stand-in for Minecraft's XoroshiroRandomSource: a xoroshiro128++ random (seeded through splitmix64).
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/**
 * Seeding and nextInt(bound) differ from the game's, which mixes the seed another way and rejects
 * biased draws, so a given seed yields other numbers.
 */
public class XoroshiroRandomSource implements RandomSource {
    private long lo;
    private long hi;

    public XoroshiroRandomSource(long seed) { setSeed(seed); }

    private static long mix(long z) {
        z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
        z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
        return z ^ z >>> 31;
    }

    @Override public void setSeed(long seed) {
        lo = mix(seed + 0x9E3779B97F4A7C15L);
        hi = mix(seed + 2 * 0x9E3779B97F4A7C15L);
        if ((lo | hi) == 0L) lo = 0x9E3779B97F4A7C15L;
    }

    @Override public long nextLong() {
        long s0 = lo, s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ s1 << 21;
        hi = Long.rotateLeft(s1, 28);
        return result;
    }

    @Override public int nextInt() { return (int) nextLong(); }

    @Override public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        return (int) (((nextLong() >>> 32) * bound) >>> 32);
    }

    @Override public float nextFloat() { return (nextLong() >>> 40) * 0x1.0p-24F; }

    @Override public double nextDouble() { return (nextLong() >>> 11) * 0x1.0p-53; }

    @Override public double nextGaussian() { return new java.util.Random(nextLong()).nextGaussian(); }

    @Override public boolean nextBoolean() { return (nextLong() & 1L) != 0L; }
}
