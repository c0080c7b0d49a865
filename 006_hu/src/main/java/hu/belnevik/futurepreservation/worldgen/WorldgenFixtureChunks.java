/*
 * Loads the chunk holding a block position on the server thread and keeps it at entity-ticking
 * level for as long as the returned Lease stays open. acquire adds a FORCED ticket with radius 2
 * and pumps chunk tasks while it waits. It then returns a Lease whose close removes that same
 * ticket. On any failure the ticket is removed before the exception propagates, so the caller owns
 * the lease only on success.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

public final class WorldgenFixtureChunks {
    public static final class Lease implements AutoCloseable {
        private final ServerLevel level;
        private final ChunkPos pos;
        private boolean closed;

        private Lease(ServerLevel level, ChunkPos pos) {
            this.level = level;
            this.pos = pos;
        }

        @Override
        public void close() {
            // The closed flag makes the ticket removal happen at most once, even if close is
            // called again.
            if (closed) return;
            closed = true;
            level.getChunkSource().removeTicketWithRadius(TicketType.FORCED, pos, 2);
        }
    }

    public static Lease acquire(ServerLevel level, BlockPos position) {
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Native fixture chunks require the server thread");
        }
        var pos = ChunkPos.containing(position);
        var result = new Lease(level, pos);
        var chunks = level.getChunkSource();
        // One deadline covers both waits below, so time spent loading cuts the time left for
        // reaching entity-ticking.
        long deadlineNanos = System.nanoTime() + 45_000_000_000L; // 45 seconds total
        try {
            var full = chunks.addTicketAndLoadWithRadius(TicketType.FORCED, pos, 2);
            await(level, full, deadlineNanos);
            // The future is done after await, so join returns at once or rethrows its failure.
            full.join();
            var holder = chunks.chunkMap.getUpdatingChunkIfPresent(pos.pack());
            if (holder == null)
                throw new IllegalStateException("Missing native fixture ChunkHolder " + pos);
            // Wait until the chunk has reached the entity-ticking level
            var ready = holder.getEntityTickingChunkFuture();
            await(level, ready, deadlineNanos);
            var status = ready.join();
            if (!status.isSuccess())
                throw new IllegalStateException("Fixture chunk is not ENTITY_TICKING: " + status.getError());
            return result;
        } catch (Throwable t) {
            result.close();
            throw t;
        }
    }

    private static void await(ServerLevel level, CompletableFuture<?> future, long deadlineNanos) {
        // managedBlock keeps the server thread polling chunk tasks, which lets the futures
        // progress while this thread waits; it stops on completion or once the deadline has
        // passed.
        level.getServer().managedBlock(() -> {
            level.getChunkSource().pollTask();
            return future.isDone() || System.nanoTime() >= deadlineNanos;
        });
        if (!future.isDone()) {
            throw new IllegalStateException("Timed out preparing native entity-ticking fixture chunk");
        }
    }

    private WorldgenFixtureChunks() {}
}
