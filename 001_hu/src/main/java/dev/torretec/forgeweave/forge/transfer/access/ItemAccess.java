/*
 * Access to the items a container item (bucket, tank item) is carried in: what they are, how many,
 * and transactional ways to take some away or swap some for another item. forStack gives access
 * to a single stack, changed in place and restored if the transaction aborts; such a stack can
 * only be exchanged as a whole and for the same item with other components.
 */
package dev.torretec.forgeweave.forge.transfer.access;

import dev.torretec.forgeweave.forge.transfer.TransferPreconditions;
import dev.torretec.forgeweave.forge.transfer.item.ItemResource;
import dev.torretec.forgeweave.forge.transfer.transaction.SnapshotJournal;
import dev.torretec.forgeweave.forge.transfer.transaction.TransactionContext;

import net.minecraft.world.item.ItemStack;

public interface ItemAccess {
    ItemResource getResource();

    int getAmount();

    /** Removes up to amount of the carried items if they match the resource; returns how many went. */
    int extract(ItemResource resource, int amount, TransactionContext transaction);

    /** Replaces amount carried items with the resource; returns how many were replaced. */
    int exchange(ItemResource resource, int amount, TransactionContext transaction);

    static ItemAccess forStack(ItemStack stack) {
        return new StackAccess(stack);
    }

    final class StackAccess extends SnapshotJournal<ItemStack> implements ItemAccess {
        private final ItemStack stack;

        StackAccess(ItemStack stack) {
            this.stack = stack;
        }

        @Override public ItemResource getResource() { return ItemResource.of(stack); }
        @Override public int getAmount() { return stack.getCount(); }

        @Override
        public int extract(ItemResource resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            int moved = resource.matches(stack) ? Math.min(amount, stack.getCount()) : 0;
            if (moved <= 0) return 0;
            updateSnapshots(transaction);
            stack.shrink(moved);
            return moved;
        }

        @Override
        public int exchange(ItemResource resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (amount == 0 || amount != stack.getCount() || resource.getItem() != stack.getItem()) return 0;
            updateSnapshots(transaction);
            stack.restorePatch(resource.toStack().getComponentsPatch());
            return amount;
        }

        @Override protected ItemStack createSnapshot() { return stack.copy(); }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            stack.setCount(snapshot.getCount());
            stack.restorePatch(snapshot.getComponentsPatch());
        }
    }
}
