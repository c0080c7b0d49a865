// Stand-in for Minecraft's VegetationBlock: a plant on soil
package net.minecraft.world.level.block;

public class VegetationBlock extends net.minecraft.world.level.block.Block {
    public VegetationBlock(Properties properties) { super(properties); }
    /** Plants stand only on dirt-like ground by default. */
    protected boolean mayPlaceOn(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return state.is(net.minecraft.tags.BlockTags.DIRT); }
    @Override protected boolean canSurvive(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos) { net.minecraft.core.BlockPos below = pos.below(); return mayPlaceOn(level.getBlockState(below), level, below); }
}
