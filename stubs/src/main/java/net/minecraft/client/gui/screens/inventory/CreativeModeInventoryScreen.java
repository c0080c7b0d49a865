// Stand-in for Minecraft's creative inventory screen: its item picker menu mirrors the player's
// inventory menu slots; the inventory tab is open or a catalog tab is.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private boolean inventoryOpen;

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        imageWidth = 195;
        imageHeight = 136;
    }

    public CreativeModeInventoryScreen(net.minecraft.client.player.LocalPlayer player, net.minecraft.world.flag.FeatureFlagSet features, boolean hasPermissions) {
        this(player);
    }

    public boolean isInventoryOpen() { return inventoryOpen; }

    /** Selects the inventory tab (true) or a catalog tab (false). */
    public void selectInventoryTab(boolean inventory) { inventoryOpen = inventory; }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xffc6c6c6);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        super.slotClicked(slot, slotId, button, input);
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        /** The items the picker lists for the selected tab (the stand-in lists none). */
        public final net.minecraft.core.NonNullList<ItemStack> items = net.minecraft.core.NonNullList.create();

        public ItemPickerMenu(Player player) {
            super(null, 0);
            for (Slot slot : player.inventoryMenu.slots)
                addSlot(new Slot(slot.container, slot.getContainerSlot(), slot.x, slot.y));
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

        @Override
        public boolean stillValid(Player player) { return true; }
    }
}
