/*
 * A transactional energy store: one amount up to a capacity, changed by insert and extract
 * inside a transaction.
 */
package dev.torretec.forgeweave.forge.transfer.energy;

import dev.torretec.forgeweave.forge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    int insert(int amount, TransactionContext transaction);

    int extract(int amount, TransactionContext transaction);
}
