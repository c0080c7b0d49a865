/*
 * Lets callers evaluate target hit boxes as they stood part way through a tick. during sets a
 * per-thread partial tick for the length of a callback. bounds, called inside it, then returns
 * interpolated boxes when TechnicalPolicy enables that, and the current box otherwise. Multipart
 * pieces use positions recorded by snapshotParts, or follow their parent's interpolated movement.
 */
package hu.belnevik.legacytechnical.reach;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * Supplies target bounding boxes interpolated to the partial tick set through {@link #during}.
 */
public final class TargetBounds
{
    private static final ThreadLocal<Float> PARTIAL = new ThreadLocal<>();

    private record PartHistory(Vec3 previous, Vec3 current) { }
    private static final Map<Entity, PartHistory> PARTS = new WeakHashMap<>();

    public static void snapshotParts(final Collection<? extends Entity> entities)
    {
        for (final Entity entity : entities)
        {
            final PartHistory old = PARTS.get(entity);
            // The first snapshot of an entity records no movement, and later ones shift the last
            // current position into previous, so history spans one snapshot interval.
            PARTS.put(entity, new PartHistory(old == null ? entity.position() : old.current(), entity.position()));
        }
    }

    public static void clearParts()
    {
        PARTS.clear();
    }

    public static <T> T during(final float partial, final Supplier<T> action)
    {
        final Float previous = PARTIAL.get();
        PARTIAL.set(Math.clamp(partial, 0.0F, 1.0F));
        try
        {
            return action.get();
        }
        finally
        {
            // Restoring the outer value lets during calls nest without an inner call ending
            // interpolation for its caller.
            if (previous == null)
                PARTIAL.remove();
            else
                PARTIAL.set(previous);
        }
    }

    public static AABB bounds(final Entity entity)
    {
        final Float partial = PARTIAL.get();
        if (partial == null || !TechnicalPolicy.get().interpolateTargetBounds())
            return entity.getBoundingBox();

        if (entity instanceof final PartEntity<?> part)
        {
            final PartHistory history = PARTS.get(entity);
            if (history != null)
            {
                return interpolate(entity.getBoundingBox(), entity.getX(), entity.getY(), entity.getZ(),
                    history.previous().x, history.previous().y, history.previous().z, partial);
            }
            // Without history, the part's current box is moved by the distance between the
            // parent's interpolated center and its current center.
            final Entity parent = part.getParent();
            return entity.getBoundingBox().move(
                parent.getInterpolatedBoundingBox(partial.floatValue()).getCenter()
                    .subtract(parent.getBoundingBox().getCenter()));
        }

        return entity.getInterpolatedBoundingBox(partial);
    }

    public static AABB interpolate(final AABB current, final double currentX,
        final double currentY, final double currentZ, final double previousX,
        final double previousY, final double previousZ, final float partial)
    {
        // Moves the box back toward the previous position by the fraction left. For example,
        // partial 0.25 with x going from 10 to 12 shifts it by (10 - 12) × 0.75 = -1.5, which
        // matches x 10.5.
        final double remaining = 1.0F - Math.clamp(partial, 0.0F, 1.0F);
        return current.move((previousX - currentX) * remaining, (previousY - currentY) * remaining,
            (previousZ - currentZ) * remaining);
    }

    public static boolean active()
    {
        return PARTIAL.get() != null;
    }

    private TargetBounds() { }
}
