// Stand-in for Minecraft's FallingBlock: a block that falls when the block below is free.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public abstract class FallingBlock extends Block implements Fallable {
    public FallingBlock(Properties properties) {
        super(properties);
    }

    /** Whether a falling block may move into a position holding this state (air, fire, fluid or replaceable). */
    public static boolean isFree(BlockState state) {
        return state.isAir() || state.is(Blocks.FIRE) || !state.getFluidState().isEmpty() || state.canBeReplaced();
    }
}
