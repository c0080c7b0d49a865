/*
 * Plans a creep tree as a map of positions to block states without touching the world. The plan
 * has a trunk of 6 to 15 logs, an optional leaf ring part-way up, a crown, and vines hanging
 * beside leaves. World state comes only through read, and a null answer marks the plan incomplete,
 * so select returns an empty map. Planned writes shadow reads, so later steps see blocks placed by
 * earlier ones.
 */
package hu.belnevik.aoa.lane3.creeponia;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

final class CreeponiaTree {
    private static final Direction[] ORIGINAL_FACES = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};

    /**
     * Insertion-ordered plan. Neither it nor incomplete is ever reset, so one instance serves a
     * single select call.
     */
    private final Map<BlockPos, BlockState> writes = new LinkedHashMap<>();
    private final BlockState log = CreeponiaBlocks.get("creep_log").defaultBlockState();
    private final BlockState leaves = CreeponiaBlocks.get("creep_leaves").defaultBlockState();
    private final Function<BlockPos, BlockState> read;
    private final Random random;
    private boolean incomplete;

    CreeponiaTree(Function<BlockPos, BlockState> read, Random random) {
        this.read = read;
        this.random = random;
    }

    Map<BlockPos, BlockState> select(BlockPos origin) {
        return select(origin, false);
    }

    Map<BlockPos, BlockState> select(BlockPos origin, boolean checkClearance) {
        int height = 6 + random.nextInt(10);
        // Rejects origins below y 1, and trees whose top plus two blocks would reach y 256.
        if (origin.getY() < 1 || origin.getY() + height + 2 >= 256) return Map.of();
        // The clearance check covers height + 2 blocks above the origin. An unknown block, a block
        // entity, any fluid, or a solid block other than creep leaves cancels the tree.
        if (checkClearance) {
            for (int offset = 1; offset <= height + 2; offset++) {
                BlockState observed = read.apply(origin.above(offset));
                if (observed == null || observed.hasBlockEntity() || !observed.getFluidState().isEmpty()
                        || (!observed.isAir() && !observed.canBeReplaced() && observed.getBlock() != leaves.getBlock())) {
                    return Map.of();
                }
            }
        }

        // The branch offset is 1 to height-3 but is kept only in the upper half. With height 10, a
        // draw of 3 is below 5 and drops the ring, while 6 keeps it.
        int branch = 1 + random.nextInt(height - 3);
        if (branch < height / 2) branch = -1;
        for (int offset = 0; offset < height; offset++) {
            BlockPos cursor = origin.above(offset);
            put(cursor, log);
            if (offset != branch) continue;
            int radius = 1 + random.nextInt(2);
            // The loop bound is redrawn on each pass, so the ring gets one or two layers.
            for (int layer = 0; layer <= random.nextInt(2); layer++) circle(cursor.above(layer), radius, false);
        }

        BlockPos top = origin.above(height - 1);
        // First crown form: radius 1 or 2 from the top upward. The bound is redrawn each pass, so
        // it gets two or three layers.
        if (random.nextBoolean()) {
            int radius = 1 + random.nextInt(2);
            for (int layer = 0; layer <= 1 + random.nextInt(2); layer++) circle(top.above(layer), radius, false);
        } else {
            // Second crown form: radius-2 layers from the top downward, zero to two of them
            // because the bound is redrawn, followed by a cap one block above the top.
            for (int layer = 0; layer > -random.nextInt(3); layer--) circle(top.offset(0, layer, 0), 2, false);
            if (random.nextBoolean()) circle(top.above(), 2, true);
            else circle(top.above(), 1, false);
        }
        return incomplete ? Map.of() : writes;
    }

    /**
     * Rounded keeps only x² + z² ≤ 4, so radius 2 gives 13 leaves instead of 25.
     */
    private void circle(BlockPos center, int radius, boolean rounded) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (!rounded || x * x + z * z <= 4) leaf(center.offset(x, 0, z));
            }
        }
    }

    /**
     * Each face has a 65% chance of a vine on the neighbouring block, facing back toward the leaf.
     * The vine hangs down at most three blocks and stops at the first non-air or unknown block.
     */
    private void leaf(BlockPos pos) {
        put(pos, leaves);
        for (var face : ORIGINAL_FACES) {
            if (random.nextFloat() >= 0.65F) continue;
            BlockPos beside = pos.relative(face);
            BlockState vine = CreeponiaBlocks.vineFacing(face.getOpposite());
            for (int depth = 0; depth < 3; depth++) {
                BlockPos cursor = beside.below(depth);
                BlockState observed = stateAt(cursor);
                if (observed == null || !observed.isAir()) break;
                writes.put(cursor, vine);
            }
        }
    }

    private void put(BlockPos pos, BlockState state) {
        BlockState observed = stateAt(pos);
        // Only air, replaceable blocks or creep leaves are overwritten; any other position is
        // skipped without a write.
        if (observed != null && (observed.isAir() || observed.canBeReplaced() || observed.getBlock() == leaves.getBlock())) {
            writes.put(pos, state);
        }
    }

    /**
     * Planned writes are checked first, then the world; a null read flags the whole plan as
     * incomplete.
     */
    private BlockState stateAt(BlockPos pos) {
        var written = writes.get(pos);
        if (written != null) return written;
        var observed = read.apply(pos);
        if (observed == null) incomplete = true;
        return observed;
    }
}
