// Stand-in for Minecraft's MenuProvider: names a menu and builds it for a player.
package net.minecraft.world;

public interface MenuProvider {
    net.minecraft.network.chat.Component getDisplayName();

    net.minecraft.world.inventory.AbstractContainerMenu createMenu(int id, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.world.entity.player.Player player);
}
