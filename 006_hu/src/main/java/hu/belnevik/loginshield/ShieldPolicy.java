/*
 * Holds the world-independent rules: a settings record, a block Cell, the per-player protection
 * State and the search for a standing spot. State tracks a tick window started at login or on a
 * dimension change, an interaction flag, and an origin cell whose X/Z change counts as activity.
 * findSpace walks a fixed cube around a point using caller-supplied air and ground checks, so it
 * never touches a level directly.
 */
package hu.belnevik.loginshield;

import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;

public final class ShieldPolicy {
    public record Settings(int protectSeconds, int dimensionSeconds, boolean teleportPlayer, boolean blockConflict,
                           boolean mobProtection, boolean squidControl, String voidMessage) {
        public static final Settings PACK = new Settings(60, 15, true, true, true, false,
                "A pelican snatched you from the void");
    }

    public record Cell(int x, int y, int z) {
        Cell offset(int dx, int dy, int dz) { return new Cell(x + dx, y + dy, z + dz); }
    }

    public enum TickAction { NONE, RESCUE }

    public static final class State {
        private int startedAt;
        /**
         * Window length in ticks, computed as seconds × 20 in long. Zero or negative means no time
         * protection.
         */
        private long ticks;
        private boolean interacted;
        private Cell origin;

        public State(final int now, final Cell origin, final int seconds) {
            this.origin = origin;
            start(now, seconds);
        }

        private void start(final int now, final int seconds) {
            startedAt = now;
            ticks = seconds * 20L;
            interacted = false;
        }

        public boolean timeProtected(final int now) {
            // The unsigned difference keeps elapsed time right when the int counter wraps:
            // startedAt 2,147,483,640 and now -2,147,483,636 give 20 elapsed ticks. A now earlier
            // than startedAt reads as a huge elapsed time and ends protection.
            return ticks > 0 && Integer.toUnsignedLong(now - startedAt) < ticks;
        }

        public boolean protectedAt(final int now) {
            return !interacted && timeProtected(now);
        }

        public void interact() {
            interacted = true;
        }

        public void relocate(final Cell position) {
            origin = position;
        }

        /**
         * Returns false with no change when seconds is negative. Otherwise it rearms the window
         * from now, clears the interaction flag and moves the origin to the arrival cell.
         */
        public boolean dimension(final int now, final Cell position, final int seconds) {
            if (seconds < 0) return false;
            origin = position;
            start(now, seconds);
            return true;
        }

        public TickAction tick(final int now, final Cell position, final int bottom, final boolean teleport) {
            if (!teleport || interacted) return TickAction.NONE;
            // Any X/Z move away from the origin ends protection. A Y change alone does not, so a
            // player falling straight down stays eligible for rescue. Even when this line sets
            // interacted, the same call can still return RESCUE, because timeProtected ignores the
            // flag.
            if (position.x() != origin.x() || position.z() != origin.z()) interacted = true;
            if (timeProtected(now) && position.y() < bottom) return TickAction.RESCUE;
            return TickAction.NONE;
        }
    }

    // Maps step 0, 1, 2, 3, 4, ... to offset 0, 1, -1, 2, -2, ...
    static int searchOffset(final int step) {
        return step == 0 ? 0 : (step % 2 == 0 ? -(step / 2) : step / 2 + 1);
    }

    public static Cell findSpace(final Cell origin, final int bottom, final int top, final Predicate<Cell> air,
                                 final IntBinaryOperator ground) {
        // Caps the base so the +8 top of the search stays below top: with top 320 and origin y
        // 315, baseY is 309 and candidates run from 301 to 317.
        int baseY = Math.min(origin.y(), top - 11);
        // Seventeen steps per axis cover offsets -8 to +8, nearest first. y is the outer loop, so
        // every x/z at the base height is tried before any other height.
        for (int yStep = 0; yStep < 17; yStep++) {
            for (int xStep = 0; xStep < 17; xStep++) {
                for (int zStep = 0; zStep < 17; zStep++) {
                    var candidate = new Cell(origin.x() + searchOffset(xStep),
                            baseY + searchOffset(yStep), origin.z() + searchOffset(zStep));
                    // A candidate needs y above bottom, its head cell below top, air at feet and
                    // head, and a non-air floor beneath.
                    if (candidate.y() > bottom && candidate.y() + 1 < top
                            && air.test(candidate) && air.test(candidate.offset(0, 1, 0))
                            && !air.test(candidate.offset(0, -1, 0))) {
                        return candidate;
                    }
                }
            }
        }
        // When no cell in the 17×17×17 cube qualifies, falls back to the caller's ground height at
        // the origin column.
        return new Cell(origin.x(), ground.applyAsInt(origin.x(), origin.z()), origin.z());
    }

    private ShieldPolicy() {}
}
