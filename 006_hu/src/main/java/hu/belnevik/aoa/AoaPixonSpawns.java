/*
 * Adds glistening Pixon spawns to overworld biomes chosen by biome tags. The codec carries no
 * fields, so every data entry naming the "original_pixon_spawns" serializer yields the same
 * modifier. Forge calls modify per biome and phase. It checks eligibility by tags and then hands
 * one spawn entry to Forge's single-spawn modifier for that biome. It reads AoaPixons.TYPES, so
 * the Pixon types must be registered before biome modifiers run.
 */
package hu.belnevik.aoa;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ForgeBiomeModifiers;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Biome modifier that adds glistening Pixon spawns to eligible biomes. */
public record AoaPixonSpawns() implements BiomeModifier {
    public static final MapCodec<AoaPixonSpawns> CODEC = MapCodec.unit(new AoaPixonSpawns());
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> SERIALIZERS = DeferredRegister.create(
        ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS,
        "aoa3");

    static {
        SERIALIZERS.register("original_pixon_spawns", () -> CODEC);
    }

    /** Checks whether the biome is in the given biome tag. */
    private static boolean is(Holder<Biome> biome, String tag) {
        // A new TagKey is built from the "namespace:path" string on every call and checked against
        // the biome's current tag bindings.
        return biome.is(TagKey.create(Registries.BIOME, Identifier.parse(tag)));
    }

    /** Applies the include/exclude tag expression for Pixon spawns. */
    public static boolean eligible(Holder<Biome> biome) {
        // A biome passes only if it is overworld, has at least one of the plains, hill, mountain
        // or forest tags, and has none of the snowy, coniferous, taiga, savanna or sandy tags; a
        // snowy forest fails the snowy check.
        return is(biome, "minecraft:is_overworld")
            && (is(biome, "c:is_plains") || is(biome, "c:is_hill")
                || is(biome, "c:is_mountain") || is(biome, "c:is_forest")
                || is(biome, "minecraft:is_forest"))
            && !is(biome, "c:is_snowy")
            && !is(biome, "c:is_tree/coniferous")
            && !is(biome, "minecraft:is_taiga")
            && !is(biome, "minecraft:is_savanna")
            && !is(biome, "c:is_sandy");
    }

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Every other phase is ignored, so the spawn entry is added in one phase only.
        if (phase == Phase.ADD && eligible(biome)) {
            // The glistening type is found by kind name; if TYPES lacks it, orElseThrow fails the
            // biome modification.
            var type = AoaPixons.TYPES.entrySet().stream()
                .filter(entry -> entry.getKey().name().equals("glistening")).findFirst()
                .orElseThrow().getValue().get();
            // Weight 30, groups of 1 to 3; the wrapped modifier targets just this biome and is
            // applied at once to the same builder.
            ForgeBiomeModifiers.AddSpawnsBiomeModifier.singleSpawn(
                HolderSet.direct(biome), 30,
                new MobSpawnSettings.SpawnerData(type, UniformInt.of(1, 3)))
                .modify(biome, phase, builder);
        }
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return CODEC;
    }
}
