/*
 * Prepares a dead player's respawn position ahead of time and hands it to the later respawn call
 * through a thread-local. prepare loads the personal respawn chunk first; if vanilla's own search
 * then succeeds it completes with null, otherwise it runs PlayerSpawnFinder on the world spawn and
 * completes with a PreparedSpawn. resumeWith installs that result for one callback, and
 * preparedPosition returns it only on an exact match. Steps that touch the world run on the server
 * executor.
 */
package hu.belnevik.hexxit26;

import hu.belnevik.hexxit26.mixin.PersonalRespawnAccess;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.PlayerSpawnFinder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;

/**
 * Shares an already prepared world-spawn fallback with the deferred respawn attempt without changing
 * vanilla respawn-block inputs or precedence.
 */
public final class RespawnSearch {
    /**
     * Set only inside resumeWith and restored to its earlier value afterwards, so other threads
     * and later calls never see it.
     */
    private static final ThreadLocal<PreparedSpawn> PREPARED = new ThreadLocal<>();

    private RespawnSearch() {}

    /**
     * A safe spawn position computed for one exact world-spawn configuration.
     */
    public record PreparedSpawn(
        ServerPlayer player,
        ServerLevel level,
        BlockPos suggestion,
        BlockPos position
    ) {
        /**
         * Compares the respawn dimension by instance and its spawn point by equals, so a world
         * spawn moved during the search makes this false.
         */
        public boolean matchesWorldSpawn(MinecraftServer server) {
            return server.findRespawnDimension() == level
                && level.getRespawnData().pos().equals(suggestion);
        }
    }

    /** True when Minecraft's own RespawnConfig search would find a personal spawn immediately. */
    public static boolean hasReadyPersonalSpawn(ServerPlayer player, ServerPlayer.RespawnConfig config) {
        // A null config, an unknown dimension or an unloaded chunk at the respawn point all give
        // false, so the vanilla search only runs once that chunk is loaded.
        var level = personalLevel(player, config);
        if (level == null || !level.hasChunkAt(config.respawnData().pos())) return false;
        // Uses the vanilla search without consuming the spawn block.
        return PersonalRespawnAccess.hexxit$findPersonalSpawn(level, config, false).isPresent();
    }

    /**
     * Completes with null when the personal point becomes usable after its chunk loads, and with a
     * world-spawn PreparedSpawn otherwise; it completes exceptionally if a chunk cannot be loaded.
     */
    public static CompletableFuture<PreparedSpawn> prepare(
        ServerPlayer player,
        ServerPlayer.RespawnConfig config
    ) {
        var personal = personalLevel(player, config);
        if (personal == null) return findWorldSpawn(player);
        var personalPosition = config.respawnData().pos();

        return loadChunk(personal, personalPosition).thenComposeAsync(ignored -> {
            // If the personal respawn data is now viable, keep the vanilla path exactly intact.
            if (hasReadyPersonalSpawn(player, config)) {
                return CompletableFuture.completedFuture(null);
            }
            // loadChunk returns at once if the personal chunk is still loaded and reloads it
            // otherwise before the spawn is passed on unchanged.
            return findWorldSpawn(player).thenCompose(spawn ->
                loadChunk(personal, personalPosition).thenApply(ignored2 -> spawn));
        }, personal.getServer());
    }

    private static ServerLevel personalLevel(
        ServerPlayer player,
        ServerPlayer.RespawnConfig config
    ) {
        return config == null ? null : player.level().getServer().getLevel(config.respawnData().dimension());
    }

    private static CompletableFuture<PreparedSpawn> findWorldSpawn(ServerPlayer player) {
        var server = player.level().getServer();
        var level = server.findRespawnDimension();
        var suggestion = level.getRespawnData().pos();
        var ready = server.getWorldData().getGameType() == GameType.ADVENTURE
            ? loadChunk(level, suggestion)
            : CompletableFuture.<Void>completedFuture(null);
        // The search result may be fractional and is floored to its block, e.g. x 10.5 gives 10
        // and x -0.5 gives -1.
        return ready.thenComposeAsync(ignored ->
            PlayerSpawnFinder.findSpawn(level, suggestion), server)
            .thenApply(position -> new PreparedSpawn(
                player, level, suggestion, BlockPos.containing(position)));
    }

    /**
     * Loads the chunk at the given position; the completion check runs on the server thread.
     */
    private static CompletableFuture<Void> loadChunk(ServerLevel level, BlockPos position) {
        // A PLAYER_SPAWN ticket with radius 0 requests only the one chunk holding the position.
        if (level.hasChunkAt(position)) return CompletableFuture.completedFuture(null);
        return level.getChunkSource().addTicketAndLoadWithRadius(
                TicketType.PLAYER_SPAWN, ChunkPos.containing(position), 0)
            .thenAcceptAsync(ignored -> {
                // If the chunk is still absent, the exception makes this future and every prepare
                // chain built on it complete exceptionally.
                if (!level.hasChunkAt(position)) {
                    throw new IllegalStateException("Could not load the respawn chunk");
                }
            }, level.getServer());
    }

    /**
     * Player and level must be the same instances and the suggestion must be equal; every other
     * call, including all calls outside resumeWith, gets null.
     */
    public static BlockPos preparedPosition(
        ServerPlayer player,
        ServerLevel level,
        BlockPos suggestion
    ) {
        var spawn = PREPARED.get();
        return spawn != null
            && spawn.player() == player
            && spawn.level() == level
            && spawn.suggestion().equals(suggestion)
            ? spawn.position()
            : null;
    }

    /**
     * A null spawn means the personal respawn is usable, so the callback runs with nothing
     * installed; otherwise the earlier value is restored in finally, even if the callback throws.
     */
    public static void resumeWith(PreparedSpawn spawn, Runnable respawn) {
        if (spawn == null) {
            respawn.run();
            return;
        }
        var previous = PREPARED.get();
        PREPARED.set(spawn);
        try {
            respawn.run();
        } finally {
            if (previous == null) PREPARED.remove();
            else PREPARED.set(previous);
        }
    }
}
