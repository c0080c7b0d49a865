// Stand-in for Minecraft's ServerboundPlayerLoadedPacket: the client says its player has loaded
package net.minecraft.network.protocol.game;

public record ServerboundPlayerLoadedPacket() implements net.minecraft.network.protocol.Packet<Object> {
}
