/*
 * The view of an open transaction that transfer operations receive: participants record their
 * state in it through SnapshotJournal.updateSnapshots, and nested transactions are opened on it.
 */
package dev.torretec.forgeweave.forge.transfer.transaction;

public interface TransactionContext {
    /** 0 for a root transaction, one more for each level of nesting. */
    int depth();
}
