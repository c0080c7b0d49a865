// Stand-in for Minecraft's Container: a fixed number of item slots
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    boolean stillValid(Player player);

    void clearContent();

    default int getMaxStackSize() { return 99; }

    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }

    /** The player may use a block entity's slots while it is still in place and within 8 blocks. */
    static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity entity, Player player) {
        var level = entity.getLevel();
        var pos = entity.getBlockPos();
        return level != null && level.getBlockEntity(pos) == entity && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    default void startOpen(Player player) {}

    default void stopOpen(Player player) {}
}
