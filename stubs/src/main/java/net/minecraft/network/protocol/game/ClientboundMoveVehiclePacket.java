// Stand-in for Minecraft's ClientboundMoveVehiclePacket: the server puts the client's vehicle back.
package net.minecraft.network.protocol.game;

public record ClientboundMoveVehiclePacket(net.minecraft.core.PositionAndRotation position) implements net.minecraft.network.protocol.Packet<Object> {
}
