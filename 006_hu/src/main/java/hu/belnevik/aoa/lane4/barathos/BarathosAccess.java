/*
 * Gates entry to the barathos dimension and checks whether a spot can host an arrival. A single
 * admission predicate is bound once, and available() needs that binding, the barathos dimension id
 * and a BarathosGenerator before it consults the predicate. canBuildArrival runs a light
 * standing-room test in the overworld and a stricter clear-volume test everywhere else, with
 * solidDry checking footing.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.structureauthority.StructureAuthority;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class BarathosAccess {
    /**
     * Volatile so available() sees a bind made on another thread; it is read once into a local so
     * the null check and the test use the same value.
     */
    private static volatile Predicate<ServerLevel> admittedProfile;
    private BarathosAccess() {}

    /**
     * Synchronized so two concurrent binds cannot both pass the null check; a second bind always
     * throws, and a null profile is rejected before it is stored.
     */
    public static synchronized void bind(Predicate<ServerLevel> profile) {
        if (admittedProfile != null) throw new IllegalStateException("Duplicate Barathos profile");
        admittedProfile = Objects.requireNonNull(profile);
    }

    public static boolean available(ServerLevel level) {
        Predicate<ServerLevel> profile = admittedProfile;
        // Cheap checks run first; the predicate is only tested once level, dimension and generator
        // all match.
        return level != null && profile != null
            && level.dimension().identifier().equals(AoaLegacy.id("barathos"))
            && level.getChunkSource().getGenerator() instanceof BarathosGenerator
            && profile.test(level);
    }

    public static boolean canBuildArrival(ServerLevel level, BlockPos pivot) {
        if (level.dimension().equals(Level.OVERWORLD)) {
            // Needs the pivot and the block above it to be air, with solid dry footing one or two
            // blocks down, so a pivot at y 65 accepts ground at 64 or 63.
            return level.hasChunkAt(pivot) && !level.isOutsideBuildHeight(pivot.above())
                && level.getBlockState(pivot).isAir() && level.getBlockState(pivot.above()).isAir()
                && (solidDry(level, pivot.below()) || solidDry(level, pivot.below(2)));
        }
        // The box is 5 by 7 by 5, from two blocks below the pivot to four above it; for example, a
        // pivot at y 70 covers y 68 to 74.
        BoundingBox bounds = new BoundingBox(
            pivot.getX() - 2, pivot.getY() - 2, pivot.getZ() - 2,
            pivot.getX() + 2, pivot.getY() + 4, pivot.getZ() + 2);
        if (bounds.minY() < level.getMinY() || bounds.maxY() > level.getMaxY()
            || !level.hasChunksAt(bounds.minX(), bounds.minZ(),
                bounds.maxX(), bounds.maxZ())) return false;
        if (!StructureAuthority.current(level).complete()
            || StructureAuthority.abyssalFeatureConflict(level, bounds))
            return false;
        for (BlockPos position : BlockPos.betweenClosed(
            bounds.minX(), bounds.minY(), bounds.minZ(),
            bounds.maxX(), bounds.maxY(), bounds.maxZ())) {
            if (level.getBlockEntity(position) != null) return false;
            BlockState state = level.getBlockState(position);
            if (!state.getFluidState().isEmpty()
                || (position.getY() >= pivot.getY() && !state.isAir())) return false;
            // A negative destroy speed marks an unbreakable block, and one anywhere in the box
            // rejects the spot.
            if (state.getDestroySpeed(level, position) < 0F) return false;
        }
        return true;
    }

    private static boolean solidDry(ServerLevel level, BlockPos position) {
        if (level.isOutsideBuildHeight(position)) return false;
        BlockState state = level.getBlockState(position);
        return state.isFaceSturdy(level, position, Direction.UP)
            && state.getFluidState().isEmpty();
    }
}
