/*
 * Block whose experience reward depends on the silk-touch level passed to getExpDrop; all other
 * behaviour comes from the given properties.
 */
package hu.belnevik.aoa.lane3;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Ore block that drops 4..8 experience unless mined with silk touch. */
public final class Lane3OreBlock extends Block {
    public Lane3OreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public int getExpDrop(BlockState state, LevelReader level,
        RandomSource random, BlockPos position, int fortune,
        int silkTouch) {
        // nextInt(5) yields 0 to 4, so the reward spans 4 to 8; any positive silk-touch level
        // makes it zero.
        return silkTouch > 0 ? 0 : 4 + random.nextInt(5);
    }
}
