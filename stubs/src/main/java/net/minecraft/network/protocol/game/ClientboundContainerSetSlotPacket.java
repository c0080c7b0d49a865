// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: one menu slot's new contents.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) implements Packet<Void> {
    public ClientboundContainerSetSlotPacket {
        item = item.copy();
    }
}
