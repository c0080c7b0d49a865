/*
 * Bloodstone lamp used around the shadow altar. Its only state is LIT (light 15 when lit, set by
 * the block properties). The default state is unlit; a lamp placed by a player or written by the
 * Abyss palette starts lit, and the altar's ritual puts lamps out and relights the corners.
 */
package hu.belnevik.aoa.lane2.abyss;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

final class AbyssRitualLamp extends Block {
    AbyssRitualLamp(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.LIT, true);
    }
}
