/*
 * Base of anything that takes part in transactions. Before its first change inside a
 * transaction, a participant calls updateSnapshots; the journal then records one snapshot for that
 * transaction. An abort reverts to it; a nested commit hands it to the parent unless the parent
 * already has an older one; a root commit passes the state from before the whole transaction to
 * onRootCommit.
 */
package dev.torretec.forgeweave.forge.transfer.transaction;

import java.util.IdentityHashMap;
import java.util.Map;

public abstract class SnapshotJournal<T> {
    private final Map<Transaction, T> snapshots = new IdentityHashMap<>();

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Called once the outermost transaction commits, with the state from before it. */
    protected void onRootCommit(T originalState) {}

    /** Records the current state for the transaction, once per transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        tx.requireCurrent();
        if (snapshots.containsKey(tx)) return;
        snapshots.put(tx, createSnapshot());
        tx.journals.add(this);
    }

    void abort(Transaction tx) {
        revertToSnapshot(snapshots.remove(tx));
    }

    void fold(Transaction tx, Transaction parent) {
        T snapshot = snapshots.remove(tx);
        if (!snapshots.containsKey(parent)) {
            snapshots.put(parent, snapshot);
            parent.journals.add(this);
        }
    }

    void rootCommit(Transaction tx) {
        onRootCommit(snapshots.remove(tx));
    }
}
