/*
 * Saves an entity's bounding box as six offsets from its position and rebuilds it on load by
 * adding them back to whatever position the entity then has. Stored data that is incomplete,
 * non-finite or inverted is ignored, which leaves the existing box in place.
 */
package hu.belnevik.legacytechnical.randompatches;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Entity bounds are stored relative to the current position.
 */
public final class RelativeEntityBounds
{
    /**
     * One flat list of doubles: min X, Y, Z followed by max X, Y, Z.
     */
    private static final Codec<List<Double>> CODEC = Codec.DOUBLE.listOf();

    public static void write(final Entity entity, final ValueOutput output)
    {
        final AABB bounds = entity.getBoundingBox();
        output.store("RelativeAABB", CODEC, List.of(
            bounds.minX - entity.getX(),
            bounds.minY - entity.getY(),
            bounds.minZ - entity.getZ(),
            bounds.maxX - entity.getX(),
            bounds.maxY - entity.getY(),
            bounds.maxZ - entity.getZ()));
    }

    public static void read(final Entity entity, final ValueInput input)
    {
        // Offsets are added to the position at call time, so the box lands where it was saved only
        // if the position was restored first.
        final Optional<List<Double>> stored = input.read("RelativeAABB", CODEC);
        if (stored.isEmpty())
            return;

        final List<Double> offsets = stored.get();
        if (offsets.size() != 6 || offsets.stream().anyMatch(value -> !Double.isFinite(value)) ||
            offsets.get(0) > offsets.get(3) || offsets.get(1) > offsets.get(4) || offsets.get(2) > offsets.get(5))
            return;

        final double[] absolute = {
            entity.getX() + offsets.get(0), entity.getY() + offsets.get(1), entity.getZ() + offsets.get(2),
            entity.getX() + offsets.get(3), entity.getY() + offsets.get(4), entity.getZ() + offsets.get(5)
        };
        // Finite offsets can still sum past the double range, for example 1e308 plus 1e308 gives
        // Infinity, so the absolute corners are checked again.
        for (final double value : absolute)
        {
            if (!Double.isFinite(value))
                return;
        }

        entity.setBoundingBox(new AABB(
            absolute[0], absolute[1], absolute[2],
            absolute[3], absolute[4], absolute[5]));
    }

    private RelativeEntityBounds() { }
}
