/*
 * A fixed number of item slots, each holding one resource up to that item's stack size. Changes
 * join the caller's transaction: the slots are snapshotted before the first change and restored
 * if the transaction aborts. A slot holding a resource only accepts equal resources, so stacks
 * whose components differ never merge. Saved as a list of stacks, one per slot.
 */
package dev.torretec.forgeweave.forge.transfer.item;

import com.mojang.serialization.Codec;

import dev.torretec.forgeweave.forge.ValueIOSerializable;
import dev.torretec.forgeweave.forge.transfer.ResourceHandler;
import dev.torretec.forgeweave.forge.transfer.TransferPreconditions;
import dev.torretec.forgeweave.forge.transfer.transaction.SnapshotJournal;
import dev.torretec.forgeweave.forge.transfer.transaction.TransactionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemStacksResourceHandler extends SnapshotJournal<ItemStacksResourceHandler.Slots>
        implements ResourceHandler<ItemResource>, ValueIOSerializable {
    /**
     * Uses the optional codec so an empty slot is written as an empty stack and keeps its place,
     * letting deserialize match list entries to slot indexes by position.
     */
    private static final Codec<List<ItemStack>> ITEMS = ItemStack.OPTIONAL_CODEC.listOf();

    /**
     * Parallel arrays indexed by slot: a slot's amount is 0 exactly when its resource is EMPTY,
     * which insert, extract and deserialize all keep. Cloning the arrays is enough for a snapshot
     * because ItemResource is immutable.
     */
    record Slots(ItemResource[] resources, int[] amounts) {
        Slots copy() { return new Slots(resources.clone(), amounts.clone()); }
    }

    /**
     * Not final, because revertToSnapshot swaps in the snapshot object as the live state.
     */
    private Slots slots;

    public ItemStacksResourceHandler(int size) {
        ItemResource[] resources = new ItemResource[size];
        Arrays.fill(resources, ItemResource.EMPTY);
        slots = new Slots(resources, new int[size]);
    }

    @Override public int size() { return slots.amounts().length; }
    @Override public ItemResource getResource(int index) { return slots.resources()[index]; }
    @Override public long getAmountAsLong(int index) { return slots.amounts()[index]; }
    /**
     * Capacity ignores what the slot holds and depends only on the resource: an item whose stack
     * size is 16 gives 16, and the empty resource gives 64.
     */
    @Override public long getCapacityAsLong(int index, ItemResource resource) {
        return resource.isEmpty() ? 64 : resource.toStack().getMaxStackSize();
    }
    @Override public boolean isValid(int index, ItemResource resource) { return !resource.isEmpty(); }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        ItemResource current = getResource(index);
        if (amount == 0 || !isValid(index, resource) || !current.isEmpty() && !current.equals(resource)) return 0;
        // Fills only the room that is left: with 10 already in a slot of stack size 64, inserting
        // 100 moves min(100, 54) = 54.
        int moved = (int) Math.min(amount, getCapacityAsLong(index, resource) - getAmountAsLong(index));
        if (moved <= 0) return 0;
        // The snapshot comes after every early return, so a failed insert leaves no journal entry,
        // and before the arrays change, so an abort can restore them.
        updateSnapshots(transaction);
        slots.resources()[index] = resource;
        slots.amounts()[index] += moved;
        return moved;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        if (amount == 0 || !resource.equals(getResource(index))) return 0;
        int moved = Math.min(amount, slots.amounts()[index]);
        if (moved <= 0) return 0;
        updateSnapshots(transaction);
        slots.amounts()[index] -= moved;
        // Clearing the resource when the slot runs out lets a different resource be inserted there
        // later.
        if (slots.amounts()[index] == 0) slots.resources()[index] = ItemResource.EMPTY;
        return moved;
    }

    @Override protected Slots createSnapshot() { return slots.copy(); }
    /**
     * The snapshot is adopted, not copied; the journal removes it from its map before this call,
     * so nothing else refers to it.
     */
    @Override protected void revertToSnapshot(Slots snapshot) { slots = snapshot; }

    @Override
    public void serialize(ValueOutput output) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < size(); i++) stacks.add(getResource(i).toStack(slots.amounts()[i]));
        output.store("items", ITEMS, stacks);
    }

    @Override
    public void deserialize(ValueInput input) {
        // A missing key gives an empty list, which empties every slot. Saved entries past size()
        // are ignored.
        List<ItemStack> stacks = input.read("items", ITEMS).orElse(List.of());
        for (int i = 0; i < size(); i++) {
            ItemStack stack = i < stacks.size() ? stacks.get(i) : ItemStack.EMPTY;
            slots.resources()[i] = ItemResource.of(stack);
            slots.amounts()[i] = stack.isEmpty() ? 0 : stack.getCount();
        }
    }
}
