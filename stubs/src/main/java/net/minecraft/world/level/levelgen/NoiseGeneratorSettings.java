// Stand-in for Minecraft's NoiseGeneratorSettings: a level's default block, fluid and sea level.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Its codec reads only a registry id, while the game's also accepts settings written inline.
 */
public record NoiseGeneratorSettings(BlockState defaultBlock, BlockState defaultFluid, int seaLevel) {
    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD =
            ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace("overworld"));
    /** Settings by registry id. */
    public static final Codec<Holder<NoiseGeneratorSettings>> CODEC = RegistryFixedCodec.create(Registries.NOISE_SETTINGS);
}
