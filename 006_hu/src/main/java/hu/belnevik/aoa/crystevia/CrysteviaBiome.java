/*
 * Builds the Crystevia biome from a placed decoration feature and a map of construct entity types
 * keyed by spawn id. Every entry in SPAWNS must resolve to an entity type whose registry key is
 * exactly aoa3:<id>; otherwise creation fails rather than spawning a substitute. The biome has no
 * precipitation, uses fixed sky, fog and water colours, and runs the decoration in the
 * top-layer-modification step.
 */
package hu.belnevik.aoa.crystevia;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.joml.Vector3f;

/** Original-only Crystevia biome and construct spawn list. */
public final class CrysteviaBiome {
    public record Spawn(String id, int weight) {}

    /**
     * Weights are relative: they total 122, so construct_mind gets 2/122, about 1.6% of monster
     * spawn picks, and each other construct about 16.4%.
     */
    public static final List<Spawn> SPAWNS = List.of(
            new Spawn("construct_flight", 20), new Spawn("construct_mind", 2),
            new Spawn("construct_range", 20), new Spawn("construct_resistance", 20),
            new Spawn("construct_speed", 20), new Spawn("construct_strength", 20),
            new Spawn("construct_terror", 20));

    public static Biome create(Holder<PlacedFeature> decoration, Map<String, EntityType<?>> species) {
        MobSpawnSettings.Builder spawns = new MobSpawnSettings.Builder();
        for (Spawn spawn : SPAWNS) {
            // A missing map entry throws a NullPointerException that carries the spawn id.
            EntityType<?> value = Objects.requireNonNull(species.get(spawn.id()),
                    "Missing original Crystevia species " + spawn.id());
            Identifier expected = Identifier.fromNamespaceAndPath("aoa3", spawn.id());
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(expected)
                    || !BuiltInRegistries.ENTITY_TYPE.getKey(value).equals(expected)) {
                throw new IllegalArgumentException(
                        "Crystevia cannot substitute natural species " + expected);
            }
            // Group size is drawn from 0 to 1, so a chosen spawn entry yields at most one
            // construct.
            spawns.addSpawn(value, MobCategory.MONSTER, spawn.weight(), UniformInt.of(0, 1));
        }
        // The decoration holder is the only feature added to the generation settings.
        BiomeGenerationSettings generation = new BiomeGenerationSettings.PlainBuilder()
                .addFeature(GenerationStep.Decoration.TOP_LAYER_MODIFICATION, decoration).build();
        return new Biome.BiomeBuilder().hasPrecipitation(false).temperature(0.4F)
                .downfall(100.0F)
                .setAttribute(EnvironmentAttributes.SKY_COLOR, new Vector3f(1.0F, 1.0F, 0.0F))
                .setAttribute(EnvironmentAttributes.FOG_COLOR, new Vector3f(0.45F, 0.0F, 0.45F))
                .mobSpawnSettings(spawns.build()).generationSettings(generation)
                .specialEffects(new BiomeSpecialEffects.Builder().waterColor(0xCC0066).build())
                .build();
    }

    private CrysteviaBiome() {}
}
