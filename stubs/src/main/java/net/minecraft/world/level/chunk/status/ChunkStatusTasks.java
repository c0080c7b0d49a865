// Stand-in for Minecraft's ChunkStatusTasks: the work done at each generation step (only the last,
// full, runs here).
package net.minecraft.world.level.chunk.status;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.ForgeEventFactory;

public final class ChunkStatusTasks {
    private ChunkStatusTasks() {}

    /**
     * The proto chunk becomes the level's full chunk in its holder, then Forge's ChunkEvent.Load is
     * posted: as a new chunk unless it was saved full.
     */
    public static CompletableFuture<ChunkAccess> full(WorldGenContext context, GenerationChunkHolder holder, ChunkAccess chunk) {
        return CompletableFuture.supplyAsync(() -> {
            boolean fresh = chunk.getPersistedStatus() != ChunkStatus.FULL;
            LevelChunk full = new LevelChunk(context.level(), chunk.getPos());
            holder.replaceProtoChunk(full);
            ForgeEventFactory.onChunkLoad(full, fresh);
            return full;
        }, Runnable::run);
    }
}
