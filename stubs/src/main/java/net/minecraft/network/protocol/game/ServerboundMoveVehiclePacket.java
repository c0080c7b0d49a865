// Stand-in for Minecraft's ServerboundMoveVehiclePacket: where the client moved the vehicle it drives.
package net.minecraft.network.protocol.game;

public record ServerboundMoveVehiclePacket(net.minecraft.core.PositionAndRotation position, boolean onGround) implements net.minecraft.network.protocol.Packet<Object> {
}
