/*
 * A transactional store of resources in numbered slots (items, fluids). Every change is made
 * inside a transaction and is undone if that transaction is not committed. The index-less forms
 * spread an insert over the slots, matching slots first, and gather an extract from every slot
 * that holds the resource.
 */
package dev.torretec.forgeweave.forge.transfer;

import dev.torretec.forgeweave.forge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    /** The amount clamped to int. */
    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Inserts up to amount of the resource into one slot and returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts up to amount of the resource from one slot and returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    default int insert(T resource, int amount, TransactionContext transaction) {
        int moved = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < size() && moved < amount; i++) {
                // The first pass tops up slots already holding the resource, the second fills the rest.
                if ((pass == 0) == resource.equals(getResource(i))) moved += insert(i, resource, amount - moved, transaction);
            }
        }
        return moved;
    }

    default int extract(T resource, int amount, TransactionContext transaction) {
        int moved = 0;
        for (int i = 0; i < size() && moved < amount; i++) {
            if (resource.equals(getResource(i))) moved += extract(i, resource, amount - moved, transaction);
        }
        return moved;
    }
}
