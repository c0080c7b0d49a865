/*
 * Wraps Forge's per-packet context so handlers get one player lookup. On the server that is the
 * sender, and elsewhere it is a supplied client player. It also passes through side checks and
 * main-thread work.
 */
package dev.torretec.forgeweave.forge.network;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record PayloadContext(CustomPayloadEvent.Context nativeContext, Supplier<? extends Player> clientPlayer) {
    /**
     * Throws NullPointerException with this message when the chosen source yields null, for
     * example a client payload handled while the client player supplier returns null.
     */
    public Player player() { return Objects.requireNonNull(nativeContext.isServerSide() ? nativeContext.getSender() : clientPlayer.get(), "Payload has no authenticated player"); }
    public boolean isServerSide() { return nativeContext.isServerSide(); }
    public CompletableFuture<Void> enqueueWork(Runnable task) { return nativeContext.enqueueWork(task); }
}
