// Stand-in for Minecraft's ServerboundKeepAlivePacket: the client's answer to a keep-alive challenge.
package net.minecraft.network.protocol.common;

public record ServerboundKeepAlivePacket(long id) implements net.minecraft.network.protocol.Packet<Object> {
    public long getId() { return id; }
}
