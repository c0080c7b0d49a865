// Stand-in for Minecraft's PistonMovingBlockEntity: a block being pushed; when its move ends it is
// removed and the moved block is placed.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PistonMovingBlockEntity extends BlockEntity {
    private final BlockState movedState;
    private float progress;

    public PistonMovingBlockEntity(BlockPos pos, BlockState state, BlockState movedState) {
        super(null, pos, state);
        this.movedState = movedState;
    }

    private net.minecraft.core.Direction direction = net.minecraft.core.Direction.NORTH;
    private boolean extending;
    private boolean isSourcePiston;

    /** A block moving in a direction, pushed out (extending) or pulled back; isSourcePiston marks the piston head itself. */
    public PistonMovingBlockEntity(BlockPos pos, BlockState state, BlockState movedState, net.minecraft.core.Direction direction, boolean extending, boolean isSourcePiston) {
        this(pos, state, movedState);
        this.direction = direction;
        this.extending = extending;
        this.isSourcePiston = isSourcePiston;
    }

    public net.minecraft.core.Direction getDirection() { return direction; }

    public boolean isExtending() { return extending; }

    public BlockState getMovedState() { return movedState; }

    /** Ends the move at once: the moving block becomes the moved block. */
    public void finalTick() {
        if (level == null || isRemoved()) return;
        progress = 1.0F;
        setRemoved();
        level.setBlock(getBlockPos(), movedState, Block.UPDATE_ALL);
    }

    /** Advances the move by half a block a tick; at the end the moved block is placed. */
    public static void tick(Level level, BlockPos pos, BlockState state, PistonMovingBlockEntity moving) {
        moving.progress = Math.min(1.0F, moving.progress + 0.5F);
        if (moving.progress >= 1.0F && !moving.isRemoved()) {
            moving.setRemoved();
            level.setBlock(pos, moving.movedState, Block.UPDATE_ALL);
        }
    }
}
