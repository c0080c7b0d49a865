// Stand-in for Minecraft's SlabBlock: a slab (bottom, top or double)
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's slab, this stub has no WATERLOGGED property and no placement logic, so the
 * type is never chosen from the click and never becomes DOUBLE on placing.
 */
public class SlabBlock extends net.minecraft.world.level.block.Block {
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.SlabType> TYPE =
            net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE;

    public SlabBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(TYPE, net.minecraft.world.level.block.state.properties.SlabType.BOTTOM));
    }

    /** The lower or upper half of the block, or all of it for a double slab. */
    @Override protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return switch (state.getValue(TYPE)) {
            case BOTTOM -> net.minecraft.world.phys.shapes.Shapes.box(0, 0, 0, 1, 0.5, 1);
            case TOP -> net.minecraft.world.phys.shapes.Shapes.box(0, 0.5, 0, 1, 1, 1);
            default -> net.minecraft.world.phys.shapes.Shapes.block();
        };
    }

    @Override protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        builder.add(TYPE);
    }
}
