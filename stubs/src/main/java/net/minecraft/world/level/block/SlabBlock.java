// Stand-in for Minecraft's SlabBlock: a slab (bottom, top or double)
package net.minecraft.world.level.block;

public class SlabBlock extends net.minecraft.world.level.block.Block {
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.SlabType> TYPE =
            net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE;

    public SlabBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(TYPE, net.minecraft.world.level.block.state.properties.SlabType.BOTTOM));
    }

    @Override protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        builder.add(TYPE);
    }
}
