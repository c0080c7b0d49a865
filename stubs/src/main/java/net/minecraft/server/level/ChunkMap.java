// Stand-in for Minecraft's ChunkMap: loads, generates and saves the chunks of one level.
package net.minecraft.server.level;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    /** Every chunk is loaded and entity-ticking in the stand-in (ticket level 31). */
    public ChunkHolder getUpdatingChunkIfPresent(long pos) {
        net.minecraft.world.level.ChunkPos chunk = net.minecraft.world.level.ChunkPos.unpack(pos);
        return new ChunkHolder(level.getChunk(chunk.x(), chunk.z()), 31);
    }
}
