/*
 * Presents a ResourceHandler of items as Forge's IItemHandler. Every call runs in its own
 * transaction, nested in the caller's open transaction when there is one (so it rolls back with
 * it), committed when executing and aborted when simulating. Stacks handed out are fresh copies.
 */
package dev.torretec.forgeweave.forge.transfer;

import dev.torretec.forgeweave.forge.transfer.item.ItemResource;
import dev.torretec.forgeweave.forge.transfer.transaction.Transaction;
import dev.torretec.forgeweave.forge.transfer.transaction.TransactionContext;

import java.util.function.ToIntFunction;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public final class ForgeItemHandler implements IItemHandler {
    private final ResourceHandler<ItemResource> handler;

    public ForgeItemHandler(ResourceHandler<ItemResource> handler) {
        this.handler = handler;
    }

    /** Runs one native call in a transaction joined to the open one; commits unless simulating. */
    static int joined(boolean simulate, ToIntFunction<TransactionContext> operation) {
        Transaction outer = Transaction.getCurrentOpenedTransaction();
        try (Transaction tx = outer == null ? Transaction.openRoot() : Transaction.open(outer)) {
            int moved = operation.applyAsInt(tx);
            if (!simulate) tx.commit();
            return moved;
        }
    }

    @Override public int getSlots() { return handler.size(); }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return handler.getResource(slot).toStack(handler.getAmountAsInt(slot));
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemResource resource = ItemResource.of(stack);
        int inserted = joined(simulate, tx -> handler.insert(slot, resource, stack.getCount(), tx));
        return inserted == 0 ? stack : stack.copyWithCount(stack.getCount() - inserted);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemResource resource = handler.getResource(slot);
        if (amount <= 0 || resource.isEmpty()) return ItemStack.EMPTY;
        return resource.toStack(joined(simulate, tx -> handler.extract(slot, resource, amount, tx)));
    }

    @Override
    public int getSlotLimit(int slot) {
        return (int) Math.min(Integer.MAX_VALUE, handler.getCapacityAsLong(slot, handler.getResource(slot)));
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return !stack.isEmpty() && handler.isValid(slot, ItemResource.of(stack));
    }
}
