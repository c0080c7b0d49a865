// Stand-in for Forge's ModifiableBiomeInfo: a biome's editable settings; modifiers add placed
// features per decoration step and spawns through the builder, and the result replaces the biome's.
package net.minecraftforge.common.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class ModifiableBiomeInfo {
    /** The biome modifiers' pass: every phase runs each modifier on a builder holding the biome's features and spawns, and the biome then holds the result. */
    public static void applyBiomeModifiers(Holder<net.minecraft.world.level.biome.Biome> biome, List<BiomeModifier> modifiers) {
        var steps = GenerationStep.Decoration.values();
        var categories = net.minecraft.world.entity.MobCategory.values();
        var biomeValue = biome.value();
        BiomeInfo.Builder builder = new BiomeInfo.Builder();
        var features = biomeValue.getGenerationSettings().features();
        for (int step = 0; step < features.size() && step < steps.length; step++)
            for (Holder<PlacedFeature> feature : features.get(step)) builder.generationSettings().addFeature(steps[step], feature);
        for (var category : categories)
            for (var spawn : biomeValue.getMobSettings().getMobs(category)) builder.getMobSpawnSettings().addSpawn(category, spawn.weight(), spawn.value());
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) for (BiomeModifier modifier : modifiers) modifier.modify(biome, phase, builder);
        // The rebuilt generation settings hold only the placed features, so the biome's carvers
        // are not carried over; Forge's builder starts from all of the biome's generation
        // settings.
        var generation = new net.minecraft.world.level.biome.BiomeGenerationSettings.PlainBuilder();
        for (var step : steps) for (Holder<PlacedFeature> feature : builder.generationSettings().getFeatures(step)) generation.addFeature(step, feature);
        var spawns = new net.minecraft.world.level.biome.MobSpawnSettings.Builder();
        for (var category : categories)
            for (var spawn : builder.getMobSpawnSettings().getSpawner(category)) spawns.addSpawn(spawn.value().type(), category, spawn.weight(), spawn.value().groupSize());
        biomeValue.setModifiedSettings(generation.build(), spawns.build());
    }

    /**
     * Holds only the features; Forge's BiomeInfo also holds climate, special effects and spawn
     * settings, so modifiers there can change them too.
     */
    public record BiomeInfo(Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features) {
        public static final class Builder {
            private final GenerationSettingsBuilder generation = new GenerationSettingsBuilder();

            public GenerationSettingsBuilder generationSettings() { return generation; }

            private final MobSpawnSettingsBuilder spawns = new MobSpawnSettingsBuilder();

            public MobSpawnSettingsBuilder getMobSpawnSettings() { return spawns; }

            public BiomeInfo build() { return new BiomeInfo(generation.features); }
        }
    }

    /** The placed features of each step, in the order they were added. */
    public static final class GenerationSettingsBuilder {
        private final Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features = new EnumMap<>(GenerationStep.Decoration.class);

        public GenerationSettingsBuilder addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
            features.computeIfAbsent(step, s -> new ArrayList<>()).add(feature);
            return this;
        }

        public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) { return features.getOrDefault(step, List.of()); }
    }

    /** The weighted spawn entries of each category, in the order they were added. */
    public static final class MobSpawnSettingsBuilder {
        private final Map<net.minecraft.world.entity.MobCategory, List<net.minecraft.util.random.Weighted<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData>>> spawners = new EnumMap<>(net.minecraft.world.entity.MobCategory.class);

        public MobSpawnSettingsBuilder addSpawn(net.minecraft.world.entity.MobCategory category, int weight, net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData data) {
            spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(new net.minecraft.util.random.Weighted<>(data, weight));
            return this;
        }

        public List<net.minecraft.util.random.Weighted<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData>> getSpawner(net.minecraft.world.entity.MobCategory category) {
            return spawners.getOrDefault(category, List.of());
        }
    }
}
