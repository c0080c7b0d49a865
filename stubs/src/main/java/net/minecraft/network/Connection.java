// Stand-in for Minecraft's Connection: the link between a player's client and the server (one
// object for both ends here). Keeps what the server sent; player is the server-side player of the
// link and clientAttached says a client in this process receives what is sent to it. remoteChannels
// says which optional mod channels the client has: all of them when this pack's client is
// attached, none for a player without a client.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Connection {
    public final List<Object> sent = new ArrayList<>();
    public net.minecraft.server.level.ServerPlayer player;
    public boolean clientAttached;
    public Predicate<String> remoteChannels = name -> clientAttached;

    public void send(Object packet) {
        sent.add(packet);
    }

    private final net.minecraft.network.protocol.PacketFlow receiving;
    private boolean connected = true;

    public Connection() {
        this(net.minecraft.network.protocol.PacketFlow.SERVERBOUND);
    }

    public Connection(net.minecraft.network.protocol.PacketFlow receiving) {
        this.receiving = receiving;
    }

    public net.minecraft.network.protocol.PacketFlow getReceiving() { return receiving; }

    private io.netty.channel.Channel channel;

    /** The network channel: an in-memory one (its attributes hold what mods keep per connection) with the listener's read timeout. */
    public io.netty.channel.Channel channel() {
        if (channel == null) channel = new io.netty.channel.embedded.EmbeddedChannel(
                new io.netty.handler.timeout.ReadTimeoutHandler(net.minecraft.server.network.ServerConnectionListener.readTimeoutSeconds()));
        return channel;
    }

    public boolean isConnected() { return connected; }

    public boolean isMemoryConnection() { return true; }

    public void send(net.minecraft.network.protocol.Packet<?> packet) { send((Object) packet); }

    public void send(net.minecraft.network.protocol.Packet<?> packet, io.netty.channel.ChannelFutureListener listener) { send(packet); }

    public void send(net.minecraft.network.protocol.Packet<?> packet, io.netty.channel.ChannelFutureListener listener, boolean flush) { send(packet); }

    public void disconnect(net.minecraft.network.chat.Component reason) { disconnect(new DisconnectionDetails(reason)); }

    public void disconnect(DisconnectionDetails details) {
        connected = false;
        sent.add(details.reason());
    }

    public void handleDisconnection() { connected = false; }
}
