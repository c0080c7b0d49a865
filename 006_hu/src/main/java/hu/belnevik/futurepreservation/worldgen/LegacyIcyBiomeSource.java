/*
 * Wraps another biome source and swaps some of its snowy results for one legacy biome. Every
 * resolver it creates delegates to the wrapped source. When that source answers snowy plains,
 * snowy taiga or ice spikes, it hashes the coarse position and the local climate, then returns
 * legacy with probability weight/(weight+otherWeight), which is 10/50 by default. Chunk resolvers
 * are built from LegacyTerraBlenderCompat.forChunk(source), which may be a per-chunk clone.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class LegacyIcyBiomeSource extends BiomeSource {
    /**
     * Both weights default to 10 and 40 and are limited to 1..1_000_000, so their sum is always
     * positive and the modulus in weightedPick never divides by zero.
     */
    public static final MapCodec<LegacyIcyBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        BiomeSource.CODEC.fieldOf("source").forGetter(source -> source.source),
        Biome.CODEC.fieldOf("legacy_biome").forGetter(source -> source.legacy),
        Codec.intRange(1, 1_000_000).optionalFieldOf("legacy_weight", 10).forGetter(source -> source.weight),
        Codec.intRange(1, 1_000_000).optionalFieldOf("original_other_icy_weight", 40)
            .forGetter(source -> source.otherWeight)
    ).apply(instance, LegacyIcyBiomeSource::new));
    public final BiomeSource source;
    public final Holder<Biome> legacy;
    public final int weight;
    public final int otherWeight;

    public LegacyIcyBiomeSource(
        BiomeSource source,
        Holder<Biome> legacy,
        int weight,
        int otherWeight
    ) {
        this.source = source;
        this.legacy = legacy;
        this.weight = weight;
        this.otherWeight = otherWeight;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // distinct() keeps legacy from being listed twice when the wrapped source can already
        // produce it.
        return Stream.concat(source.possibleBiomes().stream(), Stream.of(legacy)).distinct();
    }

    public static boolean originalIcyEquivalent(String id) {
        return Set.of(
            "minecraft:snowy_plains",
            "minecraft:snowy_taiga",
            "minecraft:ice_spikes"
        ).contains(id);
    }

    public boolean weightedPick(long value) {
        // floorMod keeps the remainder non-negative for negative hashes. With weights 10 and 40, a
        // value of 7 picks legacy, while -3 becomes 47 and keeps the original biome.
        return Math.floorMod(value, (long) weight + otherWeight) < weight;
    }

    @Override
    public BiomeResolver createResolver(Climate.Sampler sampler) {
        return decorate(sampler, source.createResolver(sampler));
    }

    @Override
    public BiomeResolver createResolverForChunk(
        Climate.Sampler sampler,
        int minQuartX,
        int minQuartY,
        int minQuartZ,
        int sizeQuartX,
        int sizeQuartY,
        int sizeQuartZ
    ) {
        BiomeSource chunkSource = LegacyTerraBlenderCompat.forChunk(source);
        return decorate(
            sampler,
            chunkSource.createResolverForChunk(
                sampler,
                minQuartX,
                minQuartY,
                minQuartZ,
                sizeQuartX,
                sizeQuartY,
                sizeQuartZ
            )
        );
    }

    private BiomeResolver decorate(Climate.Sampler sampler, BiomeResolver delegate) {
        return (quartX, quartY, quartZ) -> {
            Holder<Biome> biome = delegate.getNoiseBiome(quartX, quartY, quartZ);
            String id = biome.unwrapKey().orElseThrow().identifier().toString();
            if (!originalIcyEquivalent(id)) {
                return biome;
            }
            Climate.TargetPoint point = sampler.sample(quartX, quartY, quartZ);
            // Mix the coarse cell position and local climate into a stable value for the weighted pick
            long hash = (long) (quartX >> 4) * 341_873_128_712L
                ^ (long) (quartZ >> 4) * 132_897_987_541L
                ^ point.temperature() * 42_317_861L
                ^ point.humidity();
            // The shift-xor-multiply step spreads high bits into the low bits before the modulus,
            // so neighbouring cells do not get correlated picks.
            hash = (hash ^ hash >>> 33) * -49_064_778_989_728_563L;
            return weightedPick(hash ^ hash >>> 33) ? legacy : biome;
        };
    }
}
