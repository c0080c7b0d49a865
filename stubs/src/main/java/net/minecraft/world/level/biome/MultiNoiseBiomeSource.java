// Stand-in for Minecraft's MultiNoiseBiomeSource: the biome whose climate point is nearest the sample.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

/**
 * Picks, for each sample, the biome whose ranges lie nearest, by the squared gaps on six axes plus
 * the offset squared. On equal distances the first entry wins, and an empty list gives null.
 */
public class MultiNoiseBiomeSource extends BiomeSource {
    /**
     * Decoding always throws here, unlike Minecraft, which reads a preset or a parameter list.
     */
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = MapCodec.unit(() -> {
        throw new UnsupportedOperationException("multi-noise presets are not loaded by the stand-in");
    });
    private final Either<Climate.ParameterList<Holder<Biome>>, Holder<MultiNoiseBiomeSourceParameterList>> parameters;

    public MultiNoiseBiomeSource(Either<Climate.ParameterList<Holder<Biome>>, Holder<MultiNoiseBiomeSourceParameterList>> parameters) {
        this.parameters = parameters;
    }

    private Climate.ParameterList<Holder<Biome>> parameters() {
        return parameters.map(list -> list, holder -> holder.value().parameters());
    }

    @Override protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

    @Override protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return parameters().values().stream().map(Pair::getSecond);
    }

    @Override public BiomeResolver createResolver(Climate.Sampler sampler) {
        return (x, y, z) -> {
            Climate.TargetPoint point = sampler.sample(x, y, z);
            long[] target = {point.temperature(), point.humidity(), point.continentalness(), point.erosion(), point.depth(), point.weirdness()};
            Holder<Biome> best = null;
            long bestDistance = Long.MAX_VALUE;
            for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : parameters().values()) {
                Climate.ParameterPoint p = entry.getFirst();
                Climate.Parameter[] ranges = {p.temperature(), p.humidity(), p.continentalness(), p.erosion(), p.depth(), p.weirdness()};
                long distance = p.offset() * p.offset();
                for (int i = 0; i < 6; i++) {
                    long d = target[i] < ranges[i].min() ? ranges[i].min() - target[i] : target[i] > ranges[i].max() ? target[i] - ranges[i].max() : 0;
                    distance += d * d;
                }
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = entry.getSecond();
                }
            }
            return best;
        };
    }
}
