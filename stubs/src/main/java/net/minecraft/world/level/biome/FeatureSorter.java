// Stand-in for Minecraft's FeatureSorter: the placed features of every biome, merged into one order per decoration step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class FeatureSorter {
    private FeatureSorter() {}

    public record StepFeatureData(List<PlacedFeature> features, ToIntFunction<PlacedFeature> indexMapping) {}

    /** Per step, the features in first-seen order over the biomes (each once). */
    public static List<StepFeatureData> buildFeaturesPerStep(List<Holder<Biome>> biomes, Function<Holder<Biome>, List<HolderSet<PlacedFeature>>> features, boolean withDebug) {
        List<List<PlacedFeature>> steps = new ArrayList<>();
        for (Holder<Biome> biome : biomes) {
            List<HolderSet<PlacedFeature>> perStep = features.apply(biome);
            for (int step = 0; step < perStep.size(); step++) {
                while (steps.size() <= step) steps.add(new ArrayList<>());
                for (Holder<PlacedFeature> feature : perStep.get(step)) if (!steps.get(step).contains(feature.value())) steps.get(step).add(feature.value());
            }
        }
        List<StepFeatureData> data = new ArrayList<>();
        for (List<PlacedFeature> step : steps) data.add(new StepFeatureData(List.copyOf(step), step::indexOf));
        return data;
    }
}
