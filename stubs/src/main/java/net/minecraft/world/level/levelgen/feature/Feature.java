// Stand-in for Minecraft's Feature: a worldgen placement step with its codec (registered by codec).
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public interface Feature {
    /** A feature inline, by its registered codec ("type" field). */
    com.mojang.serialization.Codec<Feature> DIRECT_CODEC = net.minecraft.core.registries.BuiltInRegistries.FEATURE.byNameCodec().dispatchStable(Feature::codec, java.util.function.Function.identity());

    MapCodec<? extends Feature> codec();

    boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin);
}
