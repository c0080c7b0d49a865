// Stand-in for Forge's BlockSnapshot: the state of a block position, taken when it was made.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockSnapshot {
    private final ResourceKey<Level> dimension;
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;
    private final int flags;

    private BlockSnapshot(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos, BlockState state, int flags) {
        this.dimension = dimension;
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.flags = flags;
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos, int flags) {
        // Only the block state is captured; Forge's snapshot also saves the block entity's data so
        // it can restore the block, which this one cannot do.
        return new BlockSnapshot(dimension, level, pos, level.getBlockState(pos), flags);
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
        return create(dimension, level, pos, 3);
    }

    public ResourceKey<Level> getDimension() { return dimension; }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    /** The state when the snapshot was taken. */
    public BlockState getState() { return state; }

    /** The state at the position now. */
    public BlockState getCurrentState() { return level.getBlockState(pos); }

    public int getFlags() { return flags; }
}
