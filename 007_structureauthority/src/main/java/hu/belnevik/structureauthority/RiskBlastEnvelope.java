/*
 * Maps an explosion power in (0, 32] to a cube half-width and builds the block box around the
 * origin.
 */
package hu.belnevik.structureauthority;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Cubic bound around a mod-origin explosion; powers outside (0, 32] are
 * refused.
 */
public final class RiskBlastEnvelope {
    public static int radius(float power) {
        if (!Float.isFinite(power) || power <= 0.0f || power > 32.0f)
            throw new IllegalArgumentException("Unaudited mod-origin explosion power");
        // Power 4 gives ceil(6.93) = 7, so the radius is 9. Power 32 gives ceil(55.47) = 56, so
        // the radius is 58.
        int ray = (int) Math.ceil(1.3 * power / 0.225 * 0.3);
        return Math.addExact(ray, 2);
    }
    public static BoundingBox box(BlockPos origin, float power) {
        int radius = radius(power);
        // The exact-arithmetic calls throw instead of wrapping for origins near the integer
        // limits.
        return new BoundingBox(Math.subtractExact(origin.getX(), radius),
                Math.subtractExact(origin.getY(), radius),
                Math.subtractExact(origin.getZ(), radius),
                Math.addExact(origin.getX(), radius), Math.addExact(origin.getY(), radius),
                Math.addExact(origin.getZ(), radius));
    }
    private RiskBlastEnvelope() {}
}
