// Stand-in for Minecraft's ServerboundPlayerInputPacket: the client's held movement keys.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Input;

public record ServerboundPlayerInputPacket(Input input) implements net.minecraft.network.protocol.Packet<Object> {
}
