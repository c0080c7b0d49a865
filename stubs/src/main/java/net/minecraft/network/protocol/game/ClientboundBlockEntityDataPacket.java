// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's data sent to clients.
package net.minecraft.network.protocol.game;

public final class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final net.minecraft.core.BlockPos pos;
    private final net.minecraft.nbt.CompoundTag tag;

    private ClientboundBlockEntityDataPacket(net.minecraft.core.BlockPos pos, net.minecraft.nbt.CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    /** The block entity's update tag, for the clients tracking its chunk. */
    public static ClientboundBlockEntityDataPacket create(net.minecraft.world.level.block.entity.BlockEntity entity) {
        var level = entity.getLevel();
        return new ClientboundBlockEntityDataPacket(entity.getBlockPos(), entity.getUpdateTag(level == null ? null : level.registryAccess()));
    }

    public net.minecraft.core.BlockPos getPos() { return pos; }

    public net.minecraft.nbt.CompoundTag getTag() { return tag; }
}
