// Stand-in for Minecraft's ClientboundPlayerPositionPacket: the server moves the client's player (a teleport to confirm).
package net.minecraft.network.protocol.game;

public record ClientboundPlayerPositionPacket(int id, net.minecraft.core.PositionAndRotation change) implements net.minecraft.network.protocol.Packet<Object> {
}
