// Stand-in for Minecraft's GrindstoneMenu: the grindstone menu
package net.minecraft.world.inventory;

public class GrindstoneMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
    /**
     * Adds no slots, unlike Minecraft's grindstone with its three.
     */
    public GrindstoneMenu(int id, net.minecraft.world.entity.player.Inventory inventory) { super(null, id); }

    @Override public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player, int index) { return net.minecraft.world.item.ItemStack.EMPTY; }
    @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) { return true; }
}
