// Stand-in for Minecraft's ConcentricRingsStructurePlacement: starts at ring positions the
// generator state computes (none are computed here).
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class ConcentricRingsStructurePlacement implements StructurePlacement {
    @Override public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        var ring = state.getRingPositionsFor(this);
        return ring != null && ring.contains(new net.minecraft.world.level.ChunkPos(chunkX, chunkZ));
    }

    @Override public com.mojang.serialization.MapCodec<? extends StructurePlacement> codec() { return com.mojang.serialization.MapCodec.unit(this); }
}
