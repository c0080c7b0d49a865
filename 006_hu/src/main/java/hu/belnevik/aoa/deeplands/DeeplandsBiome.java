/*
 * Builds the Deeplands biome from a fixed spawn table and a single placed decoration feature.
 * create walks SPAWNS, resolves each id through the caller's species map, and checks that the type
 * is the registered aoa3 entity with that same path. It then adds the type with its weight and
 * group-size range. Any missing or mismatched species throws, so a biome with a partial spawn list
 * is never returned. Climate, sky and water settings are fixed constants.
 */
package hu.belnevik.aoa.deeplands;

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

public final class DeeplandsBiome {
    /**
     * One spawn-table row: id is both the path under the aoa3 namespace and the key into the
     * species map, weight is the relative chance within its category, and minimum and maximum
     * bound the group size.
     */
    public record Spawn(String id, MobCategory category, int weight, int minimum, int maximum) {}

    /**
     * Weights compare only within a category. Among monsters each weight-20 entry gets 20 of 102
     * picks, while case_construct and doubler get 1 of 102 each. shik is the only ambient row and
     * the only one whose groups can reach three.
     */
    public static final List<Spawn> SPAWNS = List.of(
            new Spawn("extraction_master", MobCategory.CREATURE, 1, 0, 1),
            new Spawn("undead_herald", MobCategory.CREATURE, 1, 0, 1),
            new Spawn("case_construct", MobCategory.MONSTER, 1, 0, 1),
            new Spawn("doubler", MobCategory.MONSTER, 1, 0, 1),
            new Spawn("dweller", MobCategory.MONSTER, 20, 0, 1),
            new Spawn("cave_creep", MobCategory.MONSTER, 20, 0, 1),
            new Spawn("rockbiter", MobCategory.MONSTER, 20, 0, 1),
            new Spawn("rock_critter", MobCategory.MONSTER, 20, 0, 1),
            new Spawn("rock_crawler", MobCategory.MONSTER, 20, 0, 1),
            new Spawn("shik", MobCategory.AMBIENT, 5, 0, 3));

    public static Biome create(Holder<PlacedFeature> feature, Map<String, EntityType<?>> speciesByName) {
        MobSpawnSettings.Builder spawns = new MobSpawnSettings.Builder();
        for (var spawn : SPAWNS) {
            // Every SPAWNS id must be present in the map; a missing key fails here with a
            // NullPointerException naming the id.
            EntityType<?> type = Objects.requireNonNull(speciesByName.get(spawn.id()),
                    "Missing genuine Deeplands species " + spawn.id());
            // For example, mapping "dweller" to the rockbiter type passes the null check above but
            // fails the key comparison below.
            Identifier expected = Identifier.fromNamespaceAndPath("aoa3", spawn.id());
            // Only the registered aoa3 entity type with the expected id may be used
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(expected)
                    || !BuiltInRegistries.ENTITY_TYPE.getKey(type).equals(expected)) {
                throw new IllegalStateException("Deeplands cannot substitute species " + spawn.id());
            }
            // The group size is drawn from the inclusive range minimum..maximum, so 0..1 for most
            // rows and 0..3 for shik.
            spawns.addSpawn(type, spawn.category(), spawn.weight(),
                    UniformInt.of(spawn.minimum(), spawn.maximum()));
        }
        // The feature is added only at the TOP_LAYER_MODIFICATION step, and nothing else is added
        // to generation.
        BiomeGenerationSettings generation = new BiomeGenerationSettings.PlainBuilder()
                .addFeature(GenerationStep.Decoration.TOP_LAYER_MODIFICATION, feature).build();
        return new Biome.BiomeBuilder()
                .hasPrecipitation(false).temperature(0f).downfall(500f)
                .setAttribute(EnvironmentAttributes.SKY_COLOR, new Vector3f(0f, 1f, 0f))
                .mobSpawnSettings(spawns.build())
                .generationSettings(generation)
                .specialEffects(new BiomeSpecialEffects.Builder().waterColor(0x3F76E4).build())
                .build();
    }

    private DeeplandsBiome() {}
}
