// Stand-in for Forge's BiomeModifier: data-driven changes to biomes, applied phase by phase as they load.
package net.minecraftforge.common.world;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public interface BiomeModifier {
    enum Phase { BEFORE_EVERYTHING, ADD, REMOVE, MODIFY, AFTER_EVERYTHING }

    void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder);

    com.mojang.serialization.MapCodec<? extends BiomeModifier> codec();
}
