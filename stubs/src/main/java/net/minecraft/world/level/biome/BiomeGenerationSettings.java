// Stand-in for Minecraft's BiomeGenerationSettings: a biome's placed features per decoration step.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of());

    /** The carvers run before the features (the builder adds none, so there are none). */
    public Iterable<net.minecraft.core.Holder<?>> getCarvers() { return List.of(); }

    /** Collects features per decoration step, in step order. */
    public static class PlainBuilder {
        private final java.util.Map<net.minecraft.world.level.levelgen.GenerationStep.Decoration, java.util.List<net.minecraft.core.Holder<PlacedFeature>>> steps = new java.util.EnumMap<>(net.minecraft.world.level.levelgen.GenerationStep.Decoration.class);

        public PlainBuilder addFeature(net.minecraft.world.level.levelgen.GenerationStep.Decoration step, net.minecraft.core.Holder<PlacedFeature> feature) {
            steps.computeIfAbsent(step, ignored -> new java.util.ArrayList<>()).add(feature);
            return this;
        }

        public BiomeGenerationSettings build() {
            List<HolderSet<PlacedFeature>> features = new java.util.ArrayList<>();
            for (var step : net.minecraft.world.level.levelgen.GenerationStep.Decoration.values())
                features.add(HolderSet.direct(steps.getOrDefault(step, List.of()).toArray(net.minecraft.core.Holder[]::new)));
            return new BiomeGenerationSettings(List.copyOf(features));
        }
    }

    /** Whether any decoration step places this feature. */
    public boolean hasFeature(PlacedFeature feature) {
        for (HolderSet<PlacedFeature> step : features) for (var holder : step) if (holder.value() == feature) return true;
        return false;
    }
}
