// Stand-in for Minecraft's ClientboundKeepAlivePacket: the server's keep-alive challenge.
package net.minecraft.network.protocol.common;

public record ClientboundKeepAlivePacket(long id) implements net.minecraft.network.protocol.Packet<Object> {
    public long getId() { return id; }
}
