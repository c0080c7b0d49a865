// Stand-in for Minecraft's EnchantmentMenu: the menu of the enchanting table (only its type is used).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class EnchantmentMenu extends AbstractContainerMenu {
    protected EnchantmentMenu(MenuType<?> type, int id) {
        super(type, id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
