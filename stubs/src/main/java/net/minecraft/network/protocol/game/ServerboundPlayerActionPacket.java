// Stand-in for Minecraft's ServerboundPlayerActionPacket: the client starts, aborts or finishes mining a block.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction, int sequence) implements net.minecraft.network.protocol.Packet<Object> {
    public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK }
}
