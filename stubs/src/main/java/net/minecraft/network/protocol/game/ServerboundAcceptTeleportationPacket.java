// Stand-in for Minecraft's ServerboundAcceptTeleportationPacket: the client confirms a teleport (with where it now is).
package net.minecraft.network.protocol.game;

public record ServerboundAcceptTeleportationPacket(int id, double x, double y, double z, float yRot, float xRot) implements net.minecraft.network.protocol.Packet<Object> {
    public int getId() { return id; }
}
