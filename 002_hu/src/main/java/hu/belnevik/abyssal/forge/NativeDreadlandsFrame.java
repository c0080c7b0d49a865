/*
 * Models a rectangular gateway of portal blocks inside a stone frame, standing along the X or Z
 * axis. find reads the world to recognise an existing frame, and plan lays out the frame and
 * portal block states. build checks every position and then places them, while fill lights an
 * existing frame; both record the frame in NativeDreadlandsGateways and flush it. bottom is the
 * lowest interior cell at the low end of the axis, and at(x,y) maps interior coordinates, with -1
 * and width/height being frame cells.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

public record NativeDreadlandsFrame(BlockPos bottom, Direction.Axis axis, int width, int height) {
    /**
     * Copies bottom as immutable, so a mutable position passed in cannot later change the record.
     * It rejects the Y axis and interiors outside 2..21 wide or 3..21 tall.
     */
    public NativeDreadlandsFrame(BlockPos bottom, Direction.Axis axis, int width, int height) {
        this.bottom = bottom.immutable();
        if (axis == Direction.Axis.Y || width < 2 || width > 21 || height < 3 || height > 21)
            throw new IllegalArgumentException("Invalid original gateway dimensions");
        this.axis = axis;
        this.width = width;
        this.height = height;
    }

    /**
     * X-axis frames extend east and Z-axis frames extend south.
     */
    public Direction along() {
        return axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
    }

    public BlockPos at(int x, int y) {
        return bottom.relative(along(), x).above(y);
    }

    /**
     * The interior may hold air or portal, so both empty and lit frames are recognised.
     */
    private static boolean inside(BlockState state) {
        return state.isAir() || state.is(NativeDreadlands.PORTAL.get());
    }

    /**
     * Returns null on any mismatch. With requirePortal set, every interior cell must be a portal
     * of the same axis, which is how stored gateways are checked.
     */
    public static NativeDreadlandsFrame find(LevelReader level, BlockPos anchor, Direction.Axis portalAxis, boolean requirePortal) {
        if (portalAxis == Direction.Axis.Y) return null;
        Direction side = portalAxis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        BlockPos bottom = anchor;
        int traveled = 0;
        // Slides down through at most 21 interior cells to reach the bottom row, then toward the
        // low end to reach the first column.
        while (traveled < 21 && inside(level.getBlockState(bottom.below()))) {
            bottom = bottom.below();
            traveled++;
        }
        traveled = 0;
        while (traveled < 21 && inside(level.getBlockState(bottom.relative(side.getOpposite())))) {
            bottom = bottom.relative(side.getOpposite());
            traveled++;
        }
        // The cell just before the first column must be stone frame.
        if (!level.getBlockState(bottom.relative(side.getOpposite())).is(NativeDreadlands.STONE.get())) return null;

        int width;
        // Counts interior cells, going as far as 22 so that a too-wide opening fails the check
        // below.
        for (width = 0; width <= 21 && inside(level.getBlockState(bottom.relative(side, width))); width++) {
        }
        if (width < 2 || width > 21 || !level.getBlockState(bottom.relative(side, width)).is(NativeDreadlands.STONE.get())) return null;
        // Each interior column must stand on stone.
        for (int x = 0; x < width; x++) {
            if (!level.getBlockState(bottom.relative(side, x).below()).is(NativeDreadlands.STONE.get())) return null;
        }
        // Scans rows upward; the first row that is all stone is the top, and its index is the
        // height. An index below 3 is rejected.
        for (int y = 0; y <= 21; y++) {
            boolean top = true;
            for (int x = 0; x < width; x++) {
                if (!level.getBlockState(bottom.relative(side, x).above(y)).is(NativeDreadlands.STONE.get())) top = false;
            }
            if (top) return y >= 3 ? new NativeDreadlandsFrame(bottom.immutable(), portalAxis, width, y) : null;
            // Otherwise both side posts must be stone at this row, and row 21 cannot still be
            // interior.
            if (y == 21
                    || !level.getBlockState(bottom.relative(side.getOpposite()).above(y)).is(NativeDreadlands.STONE.get())
                    || !level.getBlockState(bottom.relative(side, width).above(y)).is(NativeDreadlands.STONE.get()))
                return null;
            for (int x = 0; x < width; x++) {
                BlockState state = level.getBlockState(bottom.relative(side, x).above(y));
                if (!inside(state) || requirePortal && (!state.is(NativeDreadlands.PORTAL.get()) || state.getValue(NativeDreadlandsPortal.AXIS) != portalAxis))
                    return null;
            }
        }
        return null;
    }

    /**
     * Covers the rectangle -1..width by -1..height, with stone on the border and portal inside;
     * for 2 by 3 that is 20 cells. The platform adds a stone slab under the frame reaching 2
     * blocks to each side across the axis. Its centre row overwrites bottom-frame keys already
     * present, so for width 2 the slab adds 16 new cells.
     */
    public Map<BlockPos, BlockState> plan(boolean platform) {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        BlockState stone = NativeDreadlands.STONE.get().defaultBlockState();
        BlockState portal = NativeDreadlands.PORTAL.get().defaultBlockState().setValue(NativeDreadlandsPortal.AXIS, axis);
        for (int x = -1; x <= width; x++) {
            for (int y = -1; y <= height; y++) {
                blocks.put(at(x, y), x == -1 || x == width || y == -1 || y == height ? stone : portal);
            }
        }
        if (platform) {
            for (int x = -1; x <= width; x++) {
                for (int z = -2; z <= 2; z++) {
                    blocks.put(axis == Direction.Axis.X ? at(x, -1).offset(0, 0, z) : at(x, -1).offset(z, 0, 0), stone);
                }
            }
        }
        return blocks;
    }

    /**
     * Uses the player's main-hand item for permission checks, or an empty stack when there is no
     * player.
     */
    public boolean build(ServerLevel level, Player player, boolean naturalPortal) {
        return build(level, player, naturalPortal, player == null ? ItemStack.EMPTY : player.getMainHandItem());
    }

    /**
     * All or nothing: every position is checked first, and on any failure the method returns false
     * with nothing placed. naturalPortal adds the platform and the chunk loading and protection
     * check.
     */
    public boolean build(ServerLevel level, Player player, boolean naturalPortal, ItemStack portalSource) {
        Map<BlockPos, BlockState> blocks = plan(naturalPortal);
        // The plan always holds the frame cells, so the box is never empty.
        BoundingBox box = BoundingBox.encapsulatingPositions(blocks.keySet()).orElseThrow();
        if (naturalPortal) {
            // Loads every chunk within 8 blocks of the box before the protection check runs.
            for (int chunkX = Math.floorDiv(box.minX() - 8, 16); chunkX <= Math.floorDiv(box.maxX() + 8, 16); chunkX++) {
                for (int chunkZ = Math.floorDiv(box.minZ() - 8, 16); chunkZ <= Math.floorDiv(box.maxZ() + 8, 16); chunkZ++) {
                    level.getChunk(chunkX, chunkZ);
                }
            }
            if (NativeWastelandProtection.protectedVolume(level, box)) return false;
        }
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            // Fails on positions outside build height or the world border, or ones that hold a
            // block entity.
            if (level.isOutsideBuildHeight(entry.getKey()) || !level.getWorldBorder().isWithinBounds(entry.getKey()) || level.getBlockEntity(entry.getKey()) != null)
                return false;
            if (player != null && !(level.mayInteract(player, entry.getKey()) && player.mayUseItemAt(entry.getKey(), Direction.UP, portalSource)))
                return false;
            BlockState current = level.getBlockState(entry.getKey());
            // Only air, or a replaceable block with no fluid, may be overwritten.
            if (!current.isAir() && (!current.canBeReplaced() || !current.getFluidState().isEmpty())) return false;
        }
        // Stone goes in first and portal in a second pass, so the frame already stands when portal
        // cells are placed. Flag 18 is 2 plus 16, which also skips neighbour shape updates.
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            if (entry.getValue().is(NativeDreadlands.STONE.get())) level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS);
        }
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            if (entry.getValue().is(NativeDreadlands.PORTAL.get())) level.setBlock(entry.getKey(), entry.getValue(), 18);
        }
        // The frame is recorded in the gateway store and saved data is flushed at once.
        NativeDreadlandsGateways.Store gateways = NativeDreadlandsGateways.store(level.getServer());
        gateways.remember(level.dimension(), this);
        NativeDreadlandsGateways.flush(level.getServer());
        return true;
    }

    /**
     * Needs a non-null player. Only interior cells are checked and filled; the frame itself is not
     * examined.
     */
    public boolean fill(ServerLevel level, Player player, ItemStack portalSource) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                BlockPos pos = at(x, y);
                if (!level.getWorldBorder().isWithinBounds(pos)
                        || !level.mayInteract(player, pos)
                        || !player.mayUseItemAt(pos, Direction.UP, portalSource)) return false;
            }
        }
        BlockState portal = NativeDreadlands.PORTAL.get().defaultBlockState().setValue(NativeDreadlandsPortal.AXIS, axis);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                level.setBlock(at(x, y), portal, 18);
            }
        }
        NativeDreadlandsGateways.Store gateways = NativeDreadlandsGateways.store(level.getServer());
        gateways.remember(level.dimension(), this);
        NativeDreadlandsGateways.flush(level.getServer());
        return true;
    }

    /**
     * Returns the centre of the first interior column, moved one block across the portal plane at
     * bottom height. That spot lies over the platform that naturalPortal builds.
     */
    public Vec3 arrival() {
        return axis == Direction.Axis.X
                ? new Vec3(bottom.getX() + 0.5D, bottom.getY(), bottom.getZ() + 1.5D)
                : new Vec3(bottom.getX() + 1.5D, bottom.getY(), bottom.getZ() + 0.5D);
    }
}
