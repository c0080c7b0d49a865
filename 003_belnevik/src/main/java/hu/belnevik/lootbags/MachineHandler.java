/*
 * Exposes a MachineEntity to Forge item-handler callers through a fixed view of slots: every
 * container slot when the side is null, otherwise the slots from getSlotsForFace. Insertion defers
 * to canUserPlace and extraction to output, so the entity's slot rules decide both. Once the
 * machine is removed, every operation answers as if the machine were empty.
 */
package hu.belnevik.lootbags;

import java.util.stream.IntStream;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

final class MachineHandler implements IItemHandler {
    /**
     * slots maps handler index i to container slot slots[i]; for example, on an opener's bottom
     * face, index 0 is slot 9.
     */
    private final MachineEntity machine; private final int[] slots;
    MachineHandler(MachineEntity machine, Direction side) { this.machine = machine; slots = side == null
            ? IntStream.range(0, machine.getContainerSize()).toArray() : machine.getSlotsForFace(side); }
    private int slot(int raw) {
        // An out-of-range handler index throws instead of returning an empty stack.
        if (raw < 0 || raw >= slots.length) throw new IndexOutOfBoundsException(raw);
        return slots[raw];
    }
    @Override public int getSlots() { return slots.length; }
    @Override public ItemStack getStackInSlot(int raw) {
        // Returns a copy so callers cannot change the machine's contents through it.
        return machine.isRemoved() ? ItemStack.EMPTY : machine.getItem(slot(raw)).copy();
    }
    /**
     * Validates the index, then reports a fixed limit of 64.
     */
    @Override public int getSlotLimit(int raw) { slot(raw); return 64; }
    @Override public boolean isItemValid(int raw, ItemStack stack) {
        return !machine.isRemoved() && machine.canUserPlace(slot(raw), stack);
    }
    @Override public ItemStack insertItem(int raw, ItemStack stack, boolean simulate) {
        int slot = slot(raw); if (stack.isEmpty() || machine.isRemoved() || !machine.canUserPlace(slot, stack)) return stack.copy();
        var existing = machine.getItem(slot);
        // Only merges into an empty slot or into one holding the same item with the same
        // components.
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) return stack.copy();
        // Fills up to the smaller of 64 and the stack's maximum size; for example, 60 already in a
        // slot plus 10 offered inserts 4 and returns 6.
        int inserted = Math.min(stack.getCount(), Math.min(getSlotLimit(raw), stack.getMaxStackSize()) - existing.getCount());
        if (inserted <= 0) return stack.copy(); var remainder = stack.copy(); remainder.shrink(inserted);
        // Simulation returns the remainder without changing anything. A new stack goes through
        // setItem, while growing an existing stack changes it in place and so needs an explicit
        // setChanged.
        if (!simulate) { if (existing.isEmpty()) machine.setItem(slot, stack.copyWithCount(inserted));
            else { existing.grow(inserted); machine.setChanged(); } }
        return remainder;
    }
    @Override public ItemStack extractItem(int raw, int amount, boolean simulate) {
        // Only output slots can be extracted from.
        int slot = slot(raw); if (amount <= 0 || machine.isRemoved() || !machine.output(slot)) return ItemStack.EMPTY;
        var existing = machine.getItem(slot); int count = Math.min(amount, existing.getCount());
        // Simulation returns a copy with the count that would leave; a real extraction goes
        // through removeItem, which marks the machine changed.
        return count <= 0 ? ItemStack.EMPTY : simulate ? existing.copyWithCount(count) : machine.removeItem(slot, count);
    }
}
