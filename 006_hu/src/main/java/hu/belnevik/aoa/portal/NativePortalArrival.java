/*
 * Finds or builds the arrival portal of one portal family in one level. Portals already passed
 * through are cached by packed chunk position; findExistingPortal checks the cache, then scans the
 * columns within the search radius of the entity for the family's portal block. Without one,
 * findSuitablePortalLocation picks the nearest spot with solid ground and room for the 5 by 6
 * frame, and makePortal builds the frame of border blocks around a 3 by 4 opening of portal blocks
 * there.
 */
package hu.belnevik.aoa.portal;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Arrival portal search and construction for one portal block and frame border. */
public final class NativePortalArrival {
    private final Block portal;
    private final Block border;
    private final int radius;
    private final Map<Long, BlockPos> cache = new HashMap<>();

    public NativePortalArrival(Block portal, Block border, int radius) {
        this.portal = portal;
        this.border = border;
        this.radius = radius;
    }

    /** Known portal positions of this family in this level, keyed by packed chunk position. */
    public Map<Long, BlockPos> getCachedPortalMap() {
        return cache;
    }

    /** The lowest portal block of the nearest portal within the radius, or null. */
    public BlockPos findExistingPortal(ServerLevel level, Entity entity) {
        BlockPos centre = entity.blockPosition();
        long limit = (long) radius * radius;
        BlockPos best = null;
        for (BlockPos cached : cache.values()) {
            if (horizontal(cached, centre) <= limit && level.getBlockState(cached).is(portal)
                    && (best == null || cached.distSqr(centre) < best.distSqr(centre))) best = cached;
        }
        if (best != null) return bottom(level, best);
        for (int x = centre.getX() - radius; x <= centre.getX() + radius; x++) {
            for (int z = centre.getZ() - radius; z <= centre.getZ() + radius; z++) {
                for (int y = level.getMinY(); y <= level.getMaxY(); y++) {
                    BlockPos candidate = new BlockPos(x, y, z);
                    if (level.getBlockState(candidate).is(portal)
                            && (best == null || candidate.distSqr(centre) < best.distSqr(centre))) best = candidate;
                }
            }
        }
        return best == null ? null : bottom(level, best);
    }

    /** The nearest spot within the radius where a frame fits on solid ground, else the entity's column at a safe height. */
    public BlockPos findSuitablePortalLocation(ServerLevel level, Entity entity) {
        BlockPos centre = entity.blockPosition();
        int lowest = level.getMinY() + 1;
        int highest = level.getMaxY() - 6;
        for (int ring = 0; ring <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    for (int dy = 0; dy <= radius; dy++) {
                        for (int sign : new int[] {1, -1}) {
                            int y = centre.getY() + dy * sign;
                            if (y < lowest || y > highest) continue;
                            BlockPos spot = new BlockPos(centre.getX() + dx, y, centre.getZ() + dz);
                            if (fits(level, spot, axis(entity))) return spot;
                        }
                    }
                }
            }
        }
        return new BlockPos(centre.getX(), Math.clamp(centre.getY(), lowest, highest), centre.getZ());
    }

    /** Builds the frame with its bottom centre at pos and returns the lowest portal block, one above it. */
    public BlockPos makePortal(ServerLevel level, Entity entity, BlockPos pos) {
        boolean alongZ = axis(entity) == Direction.Axis.Z;
        BlockState gate = portal.defaultBlockState();
        if (gate.hasProperty(HorizontalDirectionalBlock.FACING))
            gate = gate.setValue(HorizontalDirectionalBlock.FACING, alongZ ? Direction.EAST : Direction.NORTH);
        for (int a = -2; a <= 2; a++) {
            for (int y = 0; y <= 5; y++) {
                BlockPos cell = offset(pos, a, y, 0, alongZ);
                boolean edge = a == -2 || a == 2 || y == 0 || y == 5;
                level.setBlock(cell, edge ? border.defaultBlockState() : gate, Block.UPDATE_CLIENTS);
                // The cells in front of and behind the opening are cleared so the entity can step out.
                if (!edge) {
                    level.setBlock(offset(pos, a, y, 1, alongZ), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    level.setBlock(offset(pos, a, y, -1, alongZ), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        BlockPos arrival = pos.above().immutable();
        cache.put(packed(arrival), arrival);
        return arrival;
    }

    /** The frame plane runs across the direction the entity faces. */
    private static Direction.Axis axis(Entity entity) {
        return Direction.fromYRot(entity.getYRot()).getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    /** Relative a runs along X, or along Z when alongZ; relative depth d runs across the plane. */
    private static BlockPos offset(BlockPos base, int a, int y, int d, boolean alongZ) {
        return alongZ ? base.offset(d, y, a) : base.offset(a, y, d);
    }

    /** Solid ground under the whole frame, and room for the frame and one cell either side of it. */
    private static boolean fits(ServerLevel level, BlockPos spot, Direction.Axis axis) {
        boolean alongZ = axis == Direction.Axis.Z;
        for (int a = -2; a <= 2; a++) {
            BlockState ground = level.getBlockState(offset(spot, a, -1, 0, alongZ));
            if (ground.canBeReplaced() || !ground.getFluidState().isEmpty()) return false;
            for (int y = 0; y <= 5; y++) {
                for (int d = -1; d <= 1; d++) {
                    BlockState state = level.getBlockState(offset(spot, a, y, d, alongZ));
                    if (!state.isAir()) return false;
                }
            }
        }
        return true;
    }

    private BlockPos bottom(ServerLevel level, BlockPos pos) {
        BlockPos cursor = pos;
        while (level.getBlockState(cursor.below()).is(portal)) cursor = cursor.below();
        BlockPos found = cursor.immutable();
        cache.put(packed(found), found);
        return found;
    }

    private static long horizontal(BlockPos a, BlockPos b) {
        long dx = a.getX() - b.getX();
        long dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    private static long packed(BlockPos pos) {
        return ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
