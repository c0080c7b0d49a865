/*
 * Holds one shared registrar for the "forgeweave" channel at version 1 and forwards sends to it.
 */
package dev.torretec.forgeweave.forge.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

public final class PortPayloads {
    public static PayloadRegistrar REGISTRAR;
    public static void install(BusGroup bus, Consumer<PayloadRegistration> registration) {
        // On common setup this creates the registrar, lets the caller register payloads through a
        // version-1 PayloadRegistration, then builds the channel. sendToServer and sendToPlayer
        // dereference REGISTRAR directly, so they need this listener to have run first.
        FMLCommonSetupEvent.getBus(bus).addListener(event -> { REGISTRAR = new PayloadRegistrar("forgeweave", 1); registration.accept(new PayloadRegistration(REGISTRAR, 1)); REGISTRAR.finish(); });
    }
    public static void sendToServer(CustomPacketPayload payload) { REGISTRAR.sendToServer(payload); }
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { REGISTRAR.sendToPlayer(player, payload); }
    /**
     * Returns false rather than throwing when setup has not yet created the registrar.
     */
    public static boolean hasChannel(ServerCommonPacketListenerImpl listener, Identifier type) { return REGISTRAR != null && REGISTRAR.hasChannel(listener.getConnection(), type); }
}
