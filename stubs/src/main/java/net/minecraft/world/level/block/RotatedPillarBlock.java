// Stand-in for Minecraft's RotatedPillarBlock: a log-like block with an axis
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.EnumProperty;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import net.minecraft.world.level.block.state.StateDefinition;

import net.minecraft.world.level.block.state.BlockState;

import net.minecraft.world.item.context.BlockPlaceContext;

import net.minecraft.core.Direction;

/**
 * This stub has no rotate override, while Minecraft's pillar swaps the X and Z axes on quarter
 * turns.
 */
public class RotatedPillarBlock extends net.minecraft.world.level.block.Block {
    public RotatedPillarBlock(Properties properties) { super(properties); registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y)); }

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(AXIS, context.getClickedFace().getAxis());
    }
}
