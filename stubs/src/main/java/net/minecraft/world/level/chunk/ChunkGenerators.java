// Stand-in for Minecraft's ChunkGenerators: registers the vanilla chunk generator types by name (here the noise one).
package net.minecraft.world.level.chunk;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

public final class ChunkGenerators {
    static {
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, Identifier.withDefaultNamespace("noise"), NoiseBasedChunkGenerator.CODEC);
    }

    private ChunkGenerators() {}
}
