// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public int nextInt() { return random.nextInt(); }
            @Override public long nextLong() { return random.nextLong(); }
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public double nextGaussian() { return random.nextGaussian(); }
            @Override public boolean nextBoolean() { return random.nextBoolean(); }
            @Override public void setSeed(long seed) { random.setSeed(seed); }
        };
    }

    int nextInt(int bound);

    int nextInt();

    long nextLong();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    boolean nextBoolean();

    /** A new source seeded from this one. */
    default RandomSource fork() { return create(nextLong()); }

    /** A factory of sources seeded from this one and a position or a name. */
    default net.minecraft.world.level.levelgen.PositionalRandomFactory forkPositional() {
        long seed = nextLong();
        return new net.minecraft.world.level.levelgen.PositionalRandomFactory() {
            @Override public RandomSource at(int x, int y, int z) { return create(seed ^ (x * 3129871L ^ z * 116129781L ^ y)); }
            @Override public RandomSource fromHashOf(String name) { return create(seed ^ name.hashCode()); }
        };
    }

    /** Restarts the sequence from the seed (sources that cannot do this refuse). */
    default void setSeed(long seed) { throw new UnsupportedOperationException("This random source cannot be reseeded"); }

    /** A value in [-max, max) shaped like a triangle around 0. */
    default double triangle(double center, double max) {
        return center + max * (nextDouble() - nextDouble());
    }
}
