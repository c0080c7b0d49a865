// Stand-in for Minecraft's BrewingStandMenu: the brewing stand's three bottle slots (0-2), reagent
// slot (3) and fuel slot (4, blaze powder) above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class BrewingStandMenu extends AbstractContainerMenu {
    protected BrewingStandMenu(MenuType<?> type, int id) {
        super(type, id);
    }

    public BrewingStandMenu(int id, Inventory inventory, Container stand) {
        super(null, id);
        for (int slot = 0; slot < 3; slot++) addSlot(new Slot(stand, slot, 56 + slot * 23, 51 - (slot == 1 ? 7 : 0)) {
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION) || stack.is(Items.GLASS_BOTTLE);
            }

            @Override public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(stand, 3, 79, 17));
        addSlot(new Slot(stand, 4, 17, 17) {
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(Items.BLAZE_POWDER); }
        });
        for (int row = 0; row < 3; row++) for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, 142));
    }

    /**
     * Shift-click moves nothing here; the game's brewing menu moves stacks between the stand and
     * the inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    /**
     * Always true, where the game checks the stand's container.
     */
    @Override
    public boolean stillValid(Player player) { return true; }
}
