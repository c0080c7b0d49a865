// Stand-in for Minecraft's SaplingBlock: a sapling
package net.minecraft.world.level.block;

public class SaplingBlock extends net.minecraft.world.level.block.VegetationBlock implements BonemealableBlock {
    private final net.minecraft.world.level.block.grower.TreeGrower treeGrower;

    public SaplingBlock(net.minecraft.world.level.block.grower.TreeGrower grower, Properties properties) { super(properties); this.treeGrower = grower; }

    @Override public boolean isValidBonemealTarget(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, BonemealSource source) { return true; }

    @Override public boolean isBonemealSuccess(net.minecraft.world.level.Level level, net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, BonemealSource source) { return random.nextFloat() < 0.45F; }

    /** Bone meal grows the sapling into its tree through the grower. */
    @Override public void performBonemeal(net.minecraft.server.level.ServerLevel level, net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, BonemealSource source) {
        // Unlike Minecraft, which first raises the sapling's stage and grows the tree only from
        // stage 1, this stub tries to grow the tree at once.
        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 4);
        if (!treeGrower.growTree(level, level.getChunkSource().getGenerator(), pos, state, random)) level.setBlock(pos, state, 4);
    }
}
