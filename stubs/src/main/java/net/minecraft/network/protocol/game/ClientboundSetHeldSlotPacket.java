// Stand-in for Minecraft's ClientboundSetHeldSlotPacket: the server selects a hotbar slot
package net.minecraft.network.protocol.game;

public record ClientboundSetHeldSlotPacket(int slot) implements net.minecraft.network.protocol.Packet<Object> {
}
