/*
 * Builds the single biome used by the Ancient Cavern. It has no mob spawns of any category and one
 * placed feature, and its climate is dry and zero-temperature with a blue sky, black fog and a
 * fixed water colour.
 */
package hu.belnevik.aoa.ancientcavern;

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

public final class AncientCavernBiome {
    public static Biome create(Holder<PlacedFeature> root) {
        var spawns = new MobSpawnSettings.Builder();
        // Clearing every MobCategory leaves all spawn lists empty, and the world-generation
        // creature probability below is also zero.
        for (var category : MobCategory.values()) spawns.noSpawns(category);
        var generation = new BiomeGenerationSettings.PlainBuilder()
                .addFeature(GenerationStep.Decoration.TOP_LAYER_MODIFICATION, root).build();
        return new Biome.BiomeBuilder().hasPrecipitation(false).temperature(0.0f).downfall(0.0f)
                .setAttribute(EnvironmentAttributes.SKY_COLOR, new Vector3f(0.0f, 0.0f, 1.0f))
                .setAttribute(EnvironmentAttributes.FOG_COLOR, new Vector3f(0.0f, 0.0f, 0.0f))
                .setAttribute(EnvironmentAttributes.CREATURE_WORLD_GEN_SPAWN_PROBABILITY, 0.0f)
                .mobSpawnSettings(spawns.build()).generationSettings(generation)
                .specialEffects(new BiomeSpecialEffects.Builder().waterColor(0x63774d).build()).build();
    }

    private AncientCavernBiome() {}
}
