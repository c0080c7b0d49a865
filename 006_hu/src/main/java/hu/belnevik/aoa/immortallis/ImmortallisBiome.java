/*
 * Builds the Immortallis biome in code: no precipitation, zero temperature and downfall, a blue
 * sky, black fog, and zero chance of creature spawns during world generation. The placed feature
 * passed in is its only generation entry. It runs at the top-layer modification step, the last
 * decoration step, so it sees the chunk after all earlier decoration.
 */
package hu.belnevik.aoa.immortallis;

import net.minecraft.core.Holder;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.joml.Vector3f;

/** The Immortallis biome; it has no natural mob spawns. */
public final class ImmortallisBiome {
    /** Builds the biome with every mob category's spawns cleared and the given feature as its only decoration. */
    public static Biome create(Holder<PlacedFeature> receipt) {
        var spawns = new MobSpawnSettings.Builder();
        // Each mob category is cleared explicitly, so no category keeps a default spawn list.
        for (MobCategory category : MobCategory.values()) spawns.noSpawns(category);
        var generation = new BiomeGenerationSettings.PlainBuilder()
                .addFeature(GenerationStep.Decoration.TOP_LAYER_MODIFICATION, receipt).build();
        return new Biome.BiomeBuilder()
                .hasPrecipitation(false)
                .temperature(0.0F)
                .downfall(0.0F)
                .setAttribute(EnvironmentAttributes.SKY_COLOR, new Vector3f(0.0F, 0.0F, 1.0F))
                .setAttribute(EnvironmentAttributes.FOG_COLOR, new Vector3f(0.0F, 0.0F, 0.0F))
                .setAttribute(EnvironmentAttributes.CREATURE_WORLD_GEN_SPAWN_PROBABILITY, 0.0F)
                .mobSpawnSettings(spawns.build())
                .generationSettings(generation)
                .specialEffects(new BiomeSpecialEffects.Builder().waterColor(0x916005).build())
                .build();
    }

    private ImmortallisBiome() {}
}
