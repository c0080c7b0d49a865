// Stand-in for Minecraft's ChunkHolder: one loaded chunk with its ticket level. The stand-in keeps
// every chunk loaded and entity-ticking (ticket level 31).
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkHolder extends GenerationChunkHolder {
    private final LevelChunk chunk;
    private final int ticketLevel;

    public ChunkHolder(LevelChunk chunk, int ticketLevel) {
        this.chunk = chunk;
        this.ticketLevel = ticketLevel;
    }

    public int getTicketLevel() { return ticketLevel; }

    public CompletableFuture<ChunkResult<LevelChunk>> getEntityTickingChunkFuture() {
        return CompletableFuture.completedFuture(ChunkResult.of(chunk));
    }

    public LevelChunk getTickingChunk() { return chunk; }
}
