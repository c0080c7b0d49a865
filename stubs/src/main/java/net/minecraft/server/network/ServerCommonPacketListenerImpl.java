// Stand-in for Minecraft's ServerCommonPacketListenerImpl: what every server-side connection listener has.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public abstract class ServerCommonPacketListenerImpl {
    public abstract Connection getConnection();

    private long keepAliveTime = net.minecraft.util.Util.getMillis();
    private boolean keepAlivePending;
    private long keepAliveChallenge;

    /** Every 15 s a keep-alive challenge goes out; a client that has not answered the last one is dropped. */
    protected void keepConnectionAlive() {
        long now = net.minecraft.util.Util.getMillis();
        if (now - keepAliveTime >= 15_000L) {
            if (keepAlivePending) {
                getConnection().disconnect(net.minecraft.network.chat.Component.translatable("disconnect.timeout"));
            } else {
                keepAlivePending = true;
                keepAliveTime = now;
                keepAliveChallenge = now;
                getConnection().send(new net.minecraft.network.protocol.common.ClientboundKeepAlivePacket(keepAliveChallenge));
            }
        }
    }

    /** The client's answer: the matching challenge clears the pending flag. */
    public void handleKeepAlive(net.minecraft.network.protocol.common.ServerboundKeepAlivePacket packet) {
        if (keepAlivePending && packet.getId() == keepAliveChallenge) keepAlivePending = false;
        else getConnection().disconnect(net.minecraft.network.chat.Component.translatable("disconnect.timeout"));
    }

    public void tick() {
        keepConnectionAlive();
    }
}
