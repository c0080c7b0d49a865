// Stand-in for Minecraft's ClientboundBlockDestructionPacket: the crack stage (0-9, or -1 for none) a miner has left on a block.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;

public record ClientboundBlockDestructionPacket(int id, BlockPos pos, int progress) implements net.minecraft.network.protocol.Packet<Object> {}
