// Stand-in for Minecraft's WetSpongeBlock: a wet sponge placed in the nether dries at once.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class WetSpongeBlock extends Block {
    public WetSpongeBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean movedByPiston) {
        if (level.dimension() == Level.NETHER) level.setBlock(pos, Blocks.SPONGE.defaultBlockState(), 3);
    }
}
