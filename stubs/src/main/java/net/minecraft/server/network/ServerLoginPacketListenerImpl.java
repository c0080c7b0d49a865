// Stand-in for Minecraft's ServerLoginPacketListenerImpl: a connection still logging in; after 600
// ticks without finishing it is dropped.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerLoginPacketListenerImpl {
    private final MinecraftServer server;
    private final Connection connection;
    private final boolean transferred;
    private int tick;

    public ServerLoginPacketListenerImpl(MinecraftServer server, Connection connection, boolean transferred) {
        this.server = server;
        this.connection = connection;
        this.transferred = transferred;
    }

    public void tick() {
        if (tick++ == 600) connection.disconnect(Component.translatable("multiplayer.disconnect.slow_login"));
    }
}
