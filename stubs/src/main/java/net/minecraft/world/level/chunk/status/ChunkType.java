// Stand-in for Minecraft's ChunkType: whether a chunk is still generating (proto) or full.
package net.minecraft.world.level.chunk.status;

public enum ChunkType { PROTOCHUNK, LEVELCHUNK }
