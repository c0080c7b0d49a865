/*
 * Holds one piece's failure flag. Once set it stays set, so later generate calls skip drawing;
 * both methods are synchronized.
 */
package hu.belnevik.abyssal.forge;

import java.util.function.BooleanSupplier;

final class NativeAbyStrongholdPieceState {
    /**
     * Matches the AuthorPieceSchema value that pieces write when saved.
     */
    static final int SCHEMA = 1;

    private boolean failed;

    NativeAbyStrongholdPieceState() {
    }

    private NativeAbyStrongholdPieceState(boolean failed) {
        this.failed = failed;
    }

    /** Any schema other than the current one restores as failed. */
    static NativeAbyStrongholdPieceState restore(int schema, boolean failed) {
        return new NativeAbyStrongholdPieceState(schema != SCHEMA || failed);
    }

    synchronized boolean failed() {
        return failed;
    }

    /** Runs the parts unless already failed; a false result marks this state failed. Returns true while not failed. */
    synchronized boolean generate(BooleanSupplier parts) {
        if (failed) {
            return false;
        }
        if (!parts.getAsBoolean()) {
            failed = true;
        }
        return !failed;
    }
}
