// Stand-in for Minecraft's BiomeSource: picks biomes by climate; its possible biomes are collected once.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Subclasses supply a codec, a biome stream and a resolver. possibleBiomes collects the stream
 * into an insertion-ordered set on its first call and reuses that set afterwards. getNoiseBiome
 * builds a new resolver on every call, so the horizontal search makes one for each cell it probes.
 * createResolverForChunk ignores its bounds here.
 */
public abstract class BiomeSource {
    /** A biome source by its registered codec type ("type" field). */
    public static final Codec<BiomeSource> CODEC =
            BuiltInRegistries.BIOME_SOURCE.byNameCodec().dispatchStable(BiomeSource::codec, Function.identity());
    private Set<Holder<Biome>> possibleBiomes;

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) possibleBiomes = collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
        return possibleBiomes;
    }

    public abstract BiomeResolver createResolver(Climate.Sampler sampler);

    public BiomeResolver createResolverForChunk(Climate.Sampler sampler, int minQuartX, int minQuartY, int minQuartZ,
                                                int sizeQuartX, int sizeQuartY, int sizeQuartZ) {
        return createResolver(sampler);
    }

    public BiomeResolver createUncachedResolver(RandomState random) {
        return createResolver(random.sampler());
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return createResolver(sampler).getNoiseBiome(quartX, quartY, quartZ);
    }

    /** The nearest (or, not findClosest, a random matching) biome in square rings around x,z, stepping by the interval; null if none. */
    public com.mojang.datafixers.util.Pair<net.minecraft.core.BlockPos, Holder<Biome>> findBiomeHorizontal(int x, int y, int z, int radius, int interval,
            java.util.function.Predicate<Holder<Biome>> allowed, net.minecraft.util.RandomSource random, boolean findClosest, Climate.Sampler sampler) {
        com.mojang.datafixers.util.Pair<net.minecraft.core.BlockPos, Holder<Biome>> found = null;
        int seen = 0;
        for (int ring = findClosest ? 0 : radius / interval; ring <= radius / interval; ring++) {
            for (int dz = -ring; dz <= ring; dz++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    if (Math.abs(dx) != ring && Math.abs(dz) != ring) continue;
                    int bx = x + dx * interval, bz = z + dz * interval;
                    Holder<Biome> biome = getNoiseBiome(bx >> 2, y >> 2, bz >> 2, sampler);
                    if (!allowed.test(biome)) continue;
                    if (findClosest) return com.mojang.datafixers.util.Pair.of(new net.minecraft.core.BlockPos(bx, y, bz), biome);
                    if (found == null || random.nextInt(++seen) == 0) found = com.mojang.datafixers.util.Pair.of(new net.minecraft.core.BlockPos(bx, y, bz), biome);
                }
            }
        }
        return found;
    }

    public com.mojang.datafixers.util.Pair<net.minecraft.core.BlockPos, Holder<Biome>> findBiomeHorizontal(int x, int y, int z, int radius, int interval,
            java.util.function.Predicate<Holder<Biome>> allowed, net.minecraft.util.RandomSource random, boolean findClosest, RandomState state) {
        return findBiomeHorizontal(x, y, z, radius, interval, allowed, random, findClosest, state.sampler());
    }
}
