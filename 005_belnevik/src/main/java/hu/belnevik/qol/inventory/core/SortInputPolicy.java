/*
 * Keeps timing state across calls. chest cycles DEFAULT, VERTICAL and HORIZONTAL on quick repeated
 * presses. rule turns a held key plus number presses into one event per new number, or a repeat
 * event every second when no number is pressed.
 */
package hu.belnevik.qol.inventory.core;

/** Chest-button timing and rule-key transition policy without Minecraft key objects. */
public final class SortInputPolicy {
    private static final long DOUBLE_MS = 2000;
    private static final long HOLD_MS = 1000;
    private SortingMethod next = SortingMethod.DEFAULT;
    private long chestAt;
    private long heldAt;
    private int digit = -1;
    private boolean suppressHold;

    /** Selects the next chest sorting method, cycling through the first three.
     * A pause over two seconds or a row above 9 resets to the default first. */
    public SortingMethod chest(long now, int row) {
        // chestAt starts at 0, so the first call with a real clock resets; presses 0.5 s apart
        // yield DEFAULT, VERTICAL, HORIZONTAL, DEFAULT.
        if (now - chestAt > DOUBLE_MS || row > 9) next = SortingMethod.DEFAULT;
        SortingMethod selected = next;
        next = SortingMethod.values()[(next.ordinal() + 1) % 3];
        chestAt = now;
        return selected;
    }

    /** Returns a newly pressed number, -2 for a repeated hold action, or -1.
     * @param held the key is held @param row pressed number, negative for none @param now time in milliseconds. */
    public int rule(boolean held, int row, long now) {
        if (!held) {
            heldAt = 0;
            digit = -1;
            suppressHold = false;
            return -1;
        }
        if (row >= 0) {
            suppressHold = true;
            if (digit == row) return -1;
            digit = row;
            return row;
        }
        // Once any number has been pressed during this hold, the repeat stays off until the key is
        // released.
        if (suppressHold) return -1;
        if (heldAt == 0) heldAt = now;
        else if (now - heldAt > HOLD_MS) {
            heldAt = now;
            return -2;
        }
        return -1;
    }
}
