// Stand-in for Minecraft's GenerationChunkHolder: one chunk on its way through generation.
package net.minecraft.server.level;

public abstract class GenerationChunkHolder {
    /** The full chunk takes the place of the proto chunk it was made from (a chunk map's holder puts it in the level). */
    public void replaceProtoChunk(net.minecraft.world.level.chunk.LevelChunk chunk) {}
}
