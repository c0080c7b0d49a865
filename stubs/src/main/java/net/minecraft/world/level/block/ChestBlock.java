// Stand-in for Minecraft's ChestBlock: a chest
package net.minecraft.world.level.block;

public class ChestBlock extends net.minecraft.world.level.block.BaseEntityBlock {
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.core.Direction> FACING = net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.ChestType> TYPE = net.minecraft.world.level.block.state.properties.BlockStateProperties.CHEST_TYPE;

    public ChestBlock(Properties properties) { super(properties); }

    @Override protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Adds no waterlogged property, unlike Minecraft's chest, which also has one.
        builder.add(FACING, TYPE);
    }

    /** The side the other half of a double chest is on (a single chest gives its left side). */
    public static net.minecraft.core.Direction getConnectedDirection(net.minecraft.world.level.block.state.BlockState state) {
        net.minecraft.core.Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == net.minecraft.world.level.block.state.properties.ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    @Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) { return new net.minecraft.world.level.block.entity.ChestBlockEntity(pos, state); }
}
