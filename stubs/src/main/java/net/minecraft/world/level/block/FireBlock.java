// Stand-in for Minecraft's FireBlock: fire
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import net.minecraft.world.level.block.state.StateDefinition;

import net.minecraft.world.level.block.state.BlockState;

public class FireBlock extends BaseFireBlock {
    public FireBlock(Properties properties) { super(properties); }

    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    /** How readily fire catches onto a block (Forge: the block's fire spread speed). */
    public int getIgniteOdds(BlockState state) { return state.getBlock().getFireSpreadSpeed(state, null, null, null); }

    /** How readily fire burns a block away (Forge: the block's flammability). */
    public int getBurnOdds(BlockState state) { return state.getBlock().getFlammability(state, null, null, null); }

    /** Whether rain falls on the fire or any block beside it. */
    protected boolean isNearRain(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        if (level.isRainingAt(pos)) return true;
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL) if (level.isRainingAt(pos.relative(d))) return true;
        return false;
    }

    /** Whether the block on that face may catch fire. */
    protected boolean canCatchFire(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock().getFireSpreadSpeed(state, level, pos, face) > 0;
    }
}
