// Stand-in for Forge's SidedInvWrapper: the slots of a worldly container open to one side, as an
// item handler that honours the container's per-face place and take rules.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;

public class SidedInvWrapper implements IItemHandlerModifiable {
    private final WorldlyContainer container;
    private final Direction side;

    public SidedInvWrapper(WorldlyContainer container, Direction side) { this.container = container; this.side = side; }

    @SuppressWarnings("unchecked")
    public static LazyOptional<IItemHandlerModifiable>[] create(WorldlyContainer container, Direction... sides) {
        LazyOptional<IItemHandlerModifiable>[] out = new LazyOptional[sides.length];
        for (int i = 0; i < sides.length; i++) {
            Direction side = sides[i];
            out[i] = LazyOptional.of(() -> new SidedInvWrapper(container, side));
        }
        return out;
    }

    /**
     * An index past the face's slots throws here, unlike Forge, which maps it to -1 so that its
     * handler methods answer empty or refuse.
     */
    private int slot(int index) { return container.getSlotsForFace(side)[index]; }

    @Override public int getSlots() { return container.getSlotsForFace(side).length; }
    @Override public ItemStack getStackInSlot(int index) { return container.getItem(slot(index)); }
    @Override public int getSlotLimit(int index) { return container.getMaxStackSize(); }
    @Override public boolean isItemValid(int index, ItemStack stack) { return container.canPlaceItemThroughFace(slot(index), stack, side) && container.canPlaceItem(slot(index), stack); }
    @Override public void setStackInSlot(int index, ItemStack stack) { container.setItem(slot(index), stack); }

    @Override public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(index, stack)) return stack;
        ItemStack present = getStackInSlot(index);
        if (!present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) return stack;
        int room = Math.min(getSlotLimit(index), stack.getMaxStackSize()) - present.getCount();
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.getCount());
        // Nothing calls setChanged here, unlike Forge's wrapper, which marks the container changed
        // whenever it sets a slot.
        if (!simulate) container.setItem(slot(index), stack.copyWithCount(present.getCount() + moved));
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override public ItemStack extractItem(int index, int amount, boolean simulate) {
        ItemStack present = getStackInSlot(index);
        if (amount <= 0 || present.isEmpty() || !container.canTakeItemThroughFace(slot(index), present, side)) return ItemStack.EMPTY;
        int taken = Math.min(amount, present.getCount());
        if (simulate) return present.copyWithCount(taken);
        return container.removeItem(slot(index), taken);
    }
}
