/*
 * Defines a thin full-height block. When it is removed, it passes its position to
 * NativeAbyssalStronghold.markExplored.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NativePowerstoneBlock extends Block {
    public NativePowerstoneBlock(final BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos position, final CollisionContext context) { return Block.box(3.2D, 0.0D, 3.2D, 12.8D, 16.0D, 12.8D); }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos position, final boolean moving) {
        super.affectNeighborsAfterRemoval(state, level, position, moving);
        // Re-reads the position after removal and marks it only when the block there is no longer
        // this block.
        if (!level.getBlockState(position).is(this)) NativeAbyssalStronghold.markExplored(level, position);
    }
}
