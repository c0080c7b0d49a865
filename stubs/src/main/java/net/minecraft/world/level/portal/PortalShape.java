// Stand-in for Minecraft's PortalShape: an obsidian frame around an empty area (2..21 wide, 3..21 high)
// along one axis, found from a block inside it, and the portal blocks that fill it.
package net.minecraft.world.level.portal;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;

public class PortalShape {
    private static final int MAX = 21;
    private final Direction.Axis axis;
    private final BlockPos bottomLeft;
    private final Direction rightDir;
    private final int height;
    private final int width;

    private PortalShape(Direction.Axis axis, BlockPos bottomLeft, Direction rightDir, int width, int height) {
        this.axis = axis; this.bottomLeft = bottomLeft; this.rightDir = rightDir; this.width = width; this.height = height;
    }

    /**
     * Only plain fire counts as empty here, whereas Minecraft accepts any block in the fire tag,
     * soul fire included.
     */
    private static boolean empty(BlockState state) { return state.isAir() || state.is(Blocks.FIRE) || state.is(Blocks.NETHER_PORTAL); }

    /**
     * Only obsidian counts as frame here; Forge's PortalShape asks each block's isPortalFrame
     * instead.
     */
    private static boolean frame(BlockState state) { return state.is(Blocks.OBSIDIAN); }

    /** The frame holding the position with no portal blocks in it yet, if the frame is whole. */
    public static Optional<PortalShape> findEmptyPortalShape(LevelAccessor level, BlockPos pos, Direction.Axis axis) {
        Direction right = axis == Direction.Axis.X ? Direction.WEST : Direction.SOUTH;
        BlockPos bottom = pos;
        // The downward scan stops only after MAX steps, while Minecraft's also stops at the
        // level's minimum build height.
        for (int i = 0; i < MAX && empty(level.getBlockState(bottom.below())); i++) bottom = bottom.below();
        if (!empty(level.getBlockState(bottom)) || !frame(level.getBlockState(bottom.below()))) return Optional.empty();
        BlockPos left = bottom;
        for (int i = 0; i < MAX && empty(level.getBlockState(left.relative(right.getOpposite()))); i++) left = left.relative(right.getOpposite());
        if (!frame(level.getBlockState(left.relative(right.getOpposite())))) return Optional.empty();
        int width = 0;
        while (width <= MAX && empty(level.getBlockState(left.relative(right, width))) && frame(level.getBlockState(left.relative(right, width).below()))) width++;
        if (width < 2 || width > MAX || !frame(level.getBlockState(left.relative(right, width)))) return Optional.empty();
        int height = 0;
        rows:
        for (; height <= MAX; height++) {
            if (!frame(level.getBlockState(left.above(height).relative(right.getOpposite()))) || !frame(level.getBlockState(left.above(height).relative(right, width)))) break;
            for (int x = 0; x < width; x++) if (!empty(level.getBlockState(left.above(height).relative(right, x)))) break rows;
        }
        if (height < 3 || height > MAX) return Optional.empty();
        for (int x = 0; x < width; x++) if (!frame(level.getBlockState(left.above(height).relative(right, x)))) return Optional.empty();
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++)
            if (level.getBlockState(left.above(y).relative(right, x)).is(Blocks.NETHER_PORTAL)) return Optional.empty();
        return Optional.of(new PortalShape(axis, left, right, width, height));
    }

    /** Fills the frame with portal blocks along its axis. */
    public void createPortalBlocks(LevelAccessor level) {
        BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, axis);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) level.setBlock(bottomLeft.above(y).relative(rightDir, x), portal, 18);
    }
}
