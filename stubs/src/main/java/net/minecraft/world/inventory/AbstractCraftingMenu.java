// Stand-in for Minecraft's AbstractCraftingMenu: a menu with a crafting grid and a result slot.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractCraftingMenu extends AbstractContainerMenu {
    protected final CraftingContainer craftSlots;
    protected final ResultContainer resultSlots = new ResultContainer();

    protected AbstractCraftingMenu(MenuType<?> type, int id, int width, int height) {
        super(type, id);
        this.craftSlots = new TransientCraftingContainer(this, width, height);
    }

    protected Slot addResultSlot(Player player, int x, int y) {
        return addSlot(new ResultSlot(player, craftSlots, resultSlots, 0, x, y));
    }

    protected void addCraftingGridSlots(int left, int top) {
        for (int row = 0; row < craftSlots.getHeight(); row++)
            for (int col = 0; col < craftSlots.getWidth(); col++)
                addSlot(new Slot(craftSlots, col + row * craftSlots.getWidth(), left + col * 18, top + row * 18));
    }

    public abstract Slot getResultSlot();

    public abstract List<Slot> getInputGridSlots();

    /** Moves the result into slots start..end-1, crafting again while the grid allows and it fits. */
    protected ItemStack quickCraft(Player player, int start, int end) {
        Slot result = getResultSlot();
        ItemStack copy = ItemStack.EMPTY;
        while (result.hasItem()) {
            ItemStack stack = result.getItem();
            int before = stack.getCount();
            copy = stack.copy();
            moveItemStackTo(stack, start, end, true);
            int moved = before - stack.getCount();
            if (moved == 0) break;
            result.onTake(player, copy.copyWithCount(moved));
            if (!stack.isEmpty()) break;
        }
        return copy;
    }
}
