// Stand-in for Minecraft's SaplingBlock: a sapling
package net.minecraft.world.level.block;

public class SaplingBlock extends net.minecraft.world.level.block.VegetationBlock {
    private final net.minecraft.world.level.block.grower.TreeGrower grower;

    public SaplingBlock(net.minecraft.world.level.block.grower.TreeGrower grower, Properties properties) { super(properties); this.grower = grower; }

    /** Bone meal grows the sapling into its tree through the grower (no configured trees exist here, so it stays). */
    public void performBonemeal(net.minecraft.server.level.ServerLevel level, net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, Object unused) {}
}
