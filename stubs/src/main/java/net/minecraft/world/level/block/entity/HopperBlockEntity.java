// Stand-in for Minecraft's HopperBlockEntity: only its transfer rule, moving a stack into a container through a face.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

public final class HopperBlockEntity {
    /** Puts as much of the stack as fits into the destination's slots open on that face; returns what is left. */
    public static ItemStack addItem(Container source, Container destination, ItemStack stack, Direction face) {
        int[] slots;
        if (destination instanceof WorldlyContainer worldly && face != null) slots = worldly.getSlotsForFace(face);
        else {
            slots = new int[destination.getContainerSize()];
            for (int i = 0; i < slots.length; i++) slots[i] = i;
        }
        for (int slot : slots) {
            if (stack.isEmpty()) break;
            if (!destination.canPlaceItem(slot, stack)) continue;
            if (destination instanceof WorldlyContainer worldly && face != null && !worldly.canPlaceItemThroughFace(slot, stack, face)) continue;
            ItemStack present = destination.getItem(slot);
            int limit = Math.min(destination.getMaxStackSize(), stack.getMaxStackSize());
            if (present.isEmpty()) {
                int moved = Math.min(limit, stack.getCount());
                destination.setItem(slot, stack.split(moved));
                destination.setChanged();
            } else if (ItemStack.isSameItemSameComponents(present, stack) && present.getCount() < Math.min(limit, present.getMaxStackSize())) {
                int moved = Math.min(stack.getCount(), Math.min(limit, present.getMaxStackSize()) - present.getCount());
                present.grow(moved);
                stack.shrink(moved);
                destination.setChanged();
            }
        }
        return stack;
    }

    private HopperBlockEntity() {}
}
