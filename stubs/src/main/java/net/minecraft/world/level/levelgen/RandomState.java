// Stand-in for Minecraft's RandomState: the seeded noise of a level's generator, reduced to its climate sampler
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Registry;
import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final long seed;
    private final Climate.Sampler sampler;

    private RandomState(long seed) {
        this.seed = seed;
        // A deterministic per-seed climate: values hashed from the seed and the 16-block cell.
        this.sampler = (x, y, z) -> {
            long h = seed ^ (x >> 2) * 341873128712L ^ (z >> 2) * 132897987541L;
            h = (h ^ h >>> 33) * -49064778989728563L;
            h ^= h >>> 33;
            return new Climate.TargetPoint(h % 10000L, (h >>> 16) % 10000L, (h >>> 24) % 10000L, (h >>> 32) % 10000L, y * 100L, (h >>> 40) % 10000L);
        };
    }

    public static RandomState create(Registry<?> noises, long seed, NoiseGeneratorSettings settings) {
        return new RandomState(seed);
    }

    public Climate.Sampler sampler() { return sampler; }

    public long seed() { return seed; }

    public net.minecraft.world.level.biome.Climate.Sampler createClimateSampler(net.minecraft.world.level.levelgen.densityfunction.SamplerContext context) { return sampler; }
}
