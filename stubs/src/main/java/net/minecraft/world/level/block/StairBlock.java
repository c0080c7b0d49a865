// Stand-in for Minecraft's StairBlock: stairs
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's stairs, only FACING exists here, with no HALF, SHAPE or WATERLOGGED
 * properties.
 */
public class StairBlock extends net.minecraft.world.level.block.Block {
    private final net.minecraft.world.level.block.state.BlockState base;

    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.core.Direction> FACING = net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;

    public StairBlock(net.minecraft.world.level.block.state.BlockState base, Properties properties) { super(properties); this.base = base; }

    @Override protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        builder.add(FACING);
    }
}
