// Stand-in for Minecraft's Climate: climate samples (quantized longs) and the biome parameter table.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import java.util.List;

public final class Climate {
    private Climate() {}

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {}

    /** The climate at a quart position. */
    @FunctionalInterface
    public interface Sampler {
        TargetPoint sample(int quartX, int quartY, int quartZ);
    }

    public record Parameter(long min, long max) {}

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
                                 Parameter depth, Parameter weirdness, long offset) {}

    /** Biome values with their climate points; a lookup picks the closest point. */
    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            this.values = List.copyOf(values);
        }

        public List<Pair<ParameterPoint, T>> values() {
            return values;
        }
    }
}
