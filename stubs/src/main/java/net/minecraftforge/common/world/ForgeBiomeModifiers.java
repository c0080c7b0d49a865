// Stand-in for Forge's ForgeBiomeModifiers: the built-in biome modifiers (here: add mob spawns to biomes).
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

        @Override public MapCodec<? extends BiomeModifier> codec() { return MapCodec.unit(this); }
    }

    private ForgeBiomeModifiers() {}
}
