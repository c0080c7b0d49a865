/*
 * A thread-confined, nestable transaction. Opening pushes it on the thread's stack; commit folds
 * the participants' snapshots into the parent (or, for a root, tells them the change is final),
 * and closing without commit reverts every participant to the state it had when it first joined.
 * A transaction may only be committed or closed while it is the innermost open one.
 */
package dev.torretec.forgeweave.forge.transfer.transaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<ArrayDeque<Transaction>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final Transaction parent;
    private final int depth;
    final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean closed;

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    /** Opens an outermost transaction; fails while another transaction is open on this thread. */
    public static Transaction openRoot() {
        if (!OPEN.get().isEmpty()) throw new IllegalStateException("A transaction is already open on this thread");
        Transaction root = new Transaction(null);
        OPEN.get().push(root);
        return root;
    }

    /** Opens a transaction nested in the given one, which must be the innermost open transaction. */
    public static Transaction open(TransactionContext parent) {
        if (!(parent instanceof Transaction outer) || OPEN.get().peek() != outer) {
            throw new IllegalStateException("Nested transactions must be opened on the innermost open transaction");
        }
        Transaction nested = new Transaction(outer);
        OPEN.get().push(nested);
        return nested;
    }

    /** The innermost open transaction of this thread, or null. */
    public static Transaction getCurrentOpenedTransaction() {
        return OPEN.get().peek();
    }

    @Override
    public int depth() {
        return depth;
    }

    void requireCurrent() {
        if (closed || OPEN.get().peek() != this) throw new IllegalStateException("Transaction is not the innermost open transaction");
    }

    /** Keeps the changes made in this transaction and closes it. */
    public void commit() {
        finish(true);
    }

    /** Closes the transaction; changes not committed are reverted. Closing twice does nothing. */
    @Override
    public void close() {
        if (!closed) finish(false);
    }

    private void finish(boolean commit) {
        requireCurrent();
        closed = true;
        try {
            // Participants are handled newest first, so reverts unwind in the reverse order of joining.
            for (int i = journals.size() - 1; i >= 0; i--) {
                SnapshotJournal<?> journal = journals.get(i);
                if (!commit) journal.abort(this);
                else if (parent == null) journal.rootCommit(this);
                else journal.fold(this, parent);
            }
        } finally {
            OPEN.get().pop();
            if (OPEN.get().isEmpty()) OPEN.remove();
        }
    }
}
