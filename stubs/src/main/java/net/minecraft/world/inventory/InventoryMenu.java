// Stand-in for Minecraft's InventoryMenu: the player's own menu (slot 0 result, 1-4 2x2 grid, 5-8
// armour, 9-35 main, 36-44 hotbar, 45 offhand); its grid crafts like a crafting table.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractCraftingMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0, 2, 2);
        this.owner = owner;
        addResultSlot(owner, 154, 28);
        addCraftingGridSlots(98, 18);
        // These armour slots take any item; in Minecraft each takes only items equippable in its
        // slot.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public void slotsChanged(Container container) {
        if (owner.level() instanceof ServerLevel server)
            CraftingMenu.slotChangedCraftingGrid(this, server, owner, craftSlots, resultSlots, null);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        if (index == 0) return quickCraft(player, 9, 45);
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Shift-clicking never sends items to the armour or offhand slots, unlike Minecraft, which
        // moves equippable items there.
        boolean moved = index < 9 || index == 45 ? moveItemStackTo(stack, 9, 45, false)
                : index < 36 ? moveItemStackTo(stack, 36, 45, false) : moveItemStackTo(stack, 9, 36, false);
        if (!moved) return ItemStack.EMPTY;
        slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public Slot getResultSlot() { return slots.get(0); }

    @Override
    public List<Slot> getInputGridSlots() { return slots.subList(1, 5); }
}
