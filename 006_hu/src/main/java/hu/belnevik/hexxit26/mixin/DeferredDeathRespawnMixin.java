/*
 * Catches a dead player's respawn command and, when the personal respawn point is not usable at
 * once, cancels it, runs RespawnSearch.prepare and replays the same packet on the server thread.
 * Two per-connection flags guide this: one drops repeat requests while a search is pending, the
 * other lets the replay pass this hook. On completion it abandons the request if the player or
 * connection changed, disconnects on failure, replays from the start if config or world spawn
 * changed, and otherwise replays inside RespawnSearch.resumeWith.
 */
package hu.belnevik.hexxit26.mixin;

import com.mojang.logging.LogUtils;

import hu.belnevik.hexxit26.RespawnSearch;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Defers a dead player's respawn request until the respawn position has been prepared. */
@Mixin(value = ServerGamePacketListenerImpl.class, remap = false)
public abstract class DeferredDeathRespawnMixin {
    @Shadow public ServerPlayer player;
    @Shadow public abstract void handleClientCommand(ServerboundClientCommandPacket packet);

    @Unique private boolean hexxit$waitingForSpawn;
    @Unique private boolean hexxit$resumingRespawn;

    /**
     * Runs right after the player's last-action time has been reset.
     */
    @Inject(
        method = "handleClientCommand",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;resetLastActionTime()V",
            shift = At.Shift.AFTER),
        cancellable = true
    )
    private void hexxit$deferDeathRespawn(
        ServerboundClientCommandPacket packet,
        CallbackInfo callback
    ) {
        // The replay sets hexxit$resumingRespawn, so it falls through here to the vanilla
        // handling.
        if (packet.getAction() != ServerboundClientCommandPacket.Action.PERFORM_RESPAWN
            || player.wonGame || player.getHealth() > 0F || hexxit$resumingRespawn) return;

        // A respawn request is already pending; drop this one.
        if (hexxit$waitingForSpawn) {
            callback.cancel();
            return;
        }

        var existingPlayer = player;
        var config = existingPlayer.getRespawnConfig();
        // A usable personal spawn needs no preparation, so vanilla handling continues unchanged.
        if (RespawnSearch.hasReadyPersonalSpawn(existingPlayer, config)) return;

        var server = existingPlayer.level().getServer();
        var connection = (ServerGamePacketListenerImpl) (Object) this;
        // Set before cancelling so any request arriving before completion is dropped above.
        hexxit$waitingForSpawn = true;
        callback.cancel();

        RespawnSearch.prepare(existingPlayer, config).whenCompleteAsync((prepared, throwable) -> {
            hexxit$waitingForSpawn = false;
            // A new player object, closed connection, player no longer listed or player already
            // alive ends the request with no replay.
            if (!server.isRunning() || player != existingPlayer || !connection.isAcceptingMessages()
                || server.getPlayerList().getPlayer(existingPlayer.getUUID()) != existingPlayer
                || existingPlayer.getHealth() > 0F) {
                return;
            }

            if (throwable != null) {
                LogUtils.getLogger().warn("Unable to resolve the player's respawn position", throwable);
                connection.disconnect(Component.translatable("disconnect.timeout"));
                return;
            }

            // A changed configuration, a changed world spawn or a personal spawn that is not ready
            // replays the request from the start.
            if (!Objects.equals(config, existingPlayer.getRespawnConfig())
                || (prepared == null
                    ? !RespawnSearch.hasReadyPersonalSpawn(existingPlayer, config)
                    : !prepared.matchesWorldSpawn(server))) {
                // hexxit$waitingForSpawn is already false, so this replay runs every check again
                // and may start a new search.
                handleClientCommand(packet);
                return;
            }

            // The prepared spawn is picked up in ServerPlayer.adjustSpawnLocation.
            hexxit$resumingRespawn = true;
            // finally clears the flag even if the respawn throws, so later requests are not waved
            // through.
            try {
                RespawnSearch.resumeWith(prepared, () -> handleClientCommand(packet));
            } finally {
                hexxit$resumingRespawn = false;
            }
        }, server);
    }
}
