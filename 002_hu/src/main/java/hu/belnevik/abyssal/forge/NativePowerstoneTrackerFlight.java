/*
 * Pure flight maths for the tracker, with no world access. target chooses where to fly, steer
 * computes each tick's velocity, and expired and drops set the lifetime and the drop roll.
 */
package hu.belnevik.abyssal.forge;

public final class NativePowerstoneTrackerFlight {
    public record Point(double x, double y, double z) {}

    public static Point target(final double originX, final double originY, final double originZ, final int targetX, final int targetY, final int targetZ) {
        var deltaX = targetX - originX;
        var deltaZ = targetZ - originZ;
        var horizontal = (float) Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        // Example: from (0, 64, 0) toward (30, y, 40), the horizontal distance is 50, so the point
        // becomes (7.2, 72, 9.6). Within 12 blocks, the exact block target is used.
        return horizontal > 12F ? new Point(originX + deltaX / horizontal * 12D, originY + 8D, originZ + deltaZ / horizontal * 12D) : new Point(targetX, targetY, targetZ);
    }

    public static Point steer(final double x, final double y, final double z, final double deltaX, final double deltaZ, final double currentY, final double targetY, final float pitch) {
        double horizontal = (float) Math.sqrt(x * x + z * z);
        var target = (float) Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        // Horizontal speed moves 0.25% of the way toward the remaining horizontal distance each
        // tick.
        horizontal += (target - horizontal) * 0.0025D;
        var vertical = y;
        // Within 1 block horizontally, both horizontal and vertical speed drop by 20% per tick.
        if (target < 1F) {
            horizontal *= 0.8D;
            vertical *= 0.8D;
        }
        var direction = currentY < targetY ? 1D : -1D;
        // Vertical speed eases about 1.5% per tick toward +1 below the target height and -1 at or
        // above it.
        return new Point(Math.cos(pitch) * horizontal, vertical + (direction - vertical) * 0.014999999664723873D, Math.sin(pitch) * horizontal);
    }

    public static boolean expired(final int ticks) { return ticks > 80; }

    public static boolean drops(final int roll) { return roll > 0; }

    private NativePowerstoneTrackerFlight() { }
}
