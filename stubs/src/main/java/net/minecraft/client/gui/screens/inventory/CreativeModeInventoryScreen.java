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

    /** The tab open in the creative screen (shared by every creative screen, as the game's is). */
    private static net.minecraft.world.item.CreativeModeTab selectedTab;
    /** What the screen listens to on the player's inventory menu (the stand-in adds none). */
    private net.minecraft.world.inventory.ContainerListener listener;

    /** Opens a catalog tab: the picker lists the tab's items. */
    private void selectTab(net.minecraft.world.item.CreativeModeTab tab) {
        selectedTab = tab;
        inventoryOpen = false;
        menu.items.clear();
        menu.items.addAll(tab.getDisplayItems());
    }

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
        /** The items the picker lists for the selected tab. */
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
