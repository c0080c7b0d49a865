// Stand-in for Forge's ForgeBiomeModifiers: the built-in biome modifiers (add placed features, add mob
// spawns), registered as forge:add_features and forge:add_spawns.
package net.minecraftforge.common.world;

import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public final class ForgeBiomeModifiers {
    /** Adds its spawns, in the ADD phase, to the biomes in its set. */
    public record AddSpawnsBiomeModifier(HolderSet<Biome> biomes, List<Weighted<MobSpawnSettings.SpawnerData>> spawners) implements BiomeModifier {
        public static AddSpawnsBiomeModifier singleSpawn(HolderSet<Biome> biomes, int weight, MobSpawnSettings.SpawnerData spawner) {
            return new AddSpawnsBiomeModifier(biomes, List.of(new Weighted<>(spawner, weight)));
        }

        @Override public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase != Phase.ADD || !biomes.contains(biome)) return;
            for (Weighted<MobSpawnSettings.SpawnerData> spawner : spawners)
                builder.getMobSpawnSettings().addSpawn(spawner.value().type().getCategory(), spawner.weight(), spawner.value());
        }

        /** As data writes it: biomes, and spawners as one entry or a list. */
        public static final MapCodec<AddSpawnsBiomeModifier> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(AddSpawnsBiomeModifier::biomes),
                com.mojang.serialization.Codec.either(MobSpawnSettings.SpawnerData.WEIGHTED_CODEC.listOf(), MobSpawnSettings.SpawnerData.WEIGHTED_CODEC)
                        .xmap(either -> either.map(list -> list, List::of), com.mojang.datafixers.util.Either::<List<Weighted<MobSpawnSettings.SpawnerData>>, Weighted<MobSpawnSettings.SpawnerData>>left)
                        .fieldOf("spawners").forGetter(AddSpawnsBiomeModifier::spawners)
        ).apply(i, AddSpawnsBiomeModifier::new));

        @Override public MapCodec<? extends BiomeModifier> codec() { return CODEC; }
    }

    /** Adds its placed features, in the ADD phase, to the step of the biomes in its set. */
    public record AddFeaturesBiomeModifier(HolderSet<Biome> biomes, HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature> features,
                                           net.minecraft.world.level.levelgen.GenerationStep.Decoration step) implements BiomeModifier {
        public static final MapCodec<AddFeaturesBiomeModifier> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(AddFeaturesBiomeModifier::biomes),
                net.minecraft.world.level.levelgen.placement.PlacedFeature.LIST_CODEC.fieldOf("features").forGetter(AddFeaturesBiomeModifier::features),
                net.minecraft.world.level.levelgen.GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(AddFeaturesBiomeModifier::step)
        ).apply(i, AddFeaturesBiomeModifier::new));

        @Override public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase == Phase.ADD && biomes.contains(biome)) features.forEach(feature -> builder.generationSettings().addFeature(step, feature));
        }

        @Override public MapCodec<? extends BiomeModifier> codec() { return CODEC; }
    }

    static {
        // Registers only these two codecs, and only when this class is first initialized; Forge
        // registers them during its own mod setup, together with its removal modifiers, which have
        // no counterparts here.
        var serializers = net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraftforge.registries.ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS);
        net.minecraft.core.Registry.register(serializers, net.minecraft.resources.Identifier.fromNamespaceAndPath("forge", "add_features"), AddFeaturesBiomeModifier.CODEC);
        net.minecraft.core.Registry.register(serializers, net.minecraft.resources.Identifier.fromNamespaceAndPath("forge", "add_spawns"), AddSpawnsBiomeModifier.CODEC);
    }

    private ForgeBiomeModifiers() {}
}
