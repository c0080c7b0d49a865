/*
 * Wraps a slot index and three callbacks so the sorting code can query a slot through legacy-style
 * method names. Every query calls its callback again, so results follow the live inventory rather
 * than state captured at construction.
 */
package hu.belnevik.qol.inventory.core;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Minimal slot contract exposing legacy method names. */
public final class LegacySlot {
    public final int index;
    /**
     * Called on every getStack and getHasStack call. getHasStack calls isEmpty on the result, so
     * the supplier must return LegacyStack.EMPTY rather than null for an empty slot.
     */
    private final Supplier<LegacyStack> read;
    private final Predicate<LegacyStack> accepts;
    private final BooleanSupplier pickup;

    public LegacySlot(int index, Supplier<LegacyStack> read,
                      Predicate<LegacyStack> accepts, BooleanSupplier pickup) {
        this.index = index;
        this.read = read;
        this.accepts = accepts;
        this.pickup = pickup;
    }

    /** Returns the current item snapshot represented by this slot. */
    public LegacyStack getStack() { return read.get(); }

    /** Returns whether the current slot contains an item. */
    public boolean getHasStack() { return !getStack().isEmpty(); }

    /** Returns whether the slot accepts the supplied stack. */
    public boolean isItemValid(LegacyStack stack) { return accepts.test(stack); }

    /** Returns whether the player can remove items from this slot. */
    public boolean canTakeStack() { return pickup.getAsBoolean(); }
}
