// Stand-in for Minecraft's StructurePlacement: decides in which chunks a structure set may start.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public interface StructurePlacement {
    boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    com.mojang.serialization.MapCodec<? extends StructurePlacement> codec();

    /** A placement by its registered type ("type" field). */
    com.mojang.serialization.Codec<StructurePlacement> CODEC = net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.STRUCTURE_PLACEMENT)
            .byNameCodec().dispatch(StructurePlacement::codec, codec -> codec);
}
