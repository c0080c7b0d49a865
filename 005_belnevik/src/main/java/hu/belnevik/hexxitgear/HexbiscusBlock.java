/*
 * The hexbiscus flower: a plant that stands only on soil (grass, dirt and their kin, or farmland).
 * The world generator asks canSurvive before placing one.
 */
package hu.belnevik.hexxitgear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A flower that needs soil under it. */
public class HexbiscusBlock extends Block {
    public HexbiscusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Accepts only these eight ground blocks. Anything else, including air, sand, stone or another
     * flower, returns false, so canSurvive and placement fail there.
     */
    protected boolean mayPlaceOn(BlockState ground) {
        return ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.DIRT) || ground.is(Blocks.COARSE_DIRT)
                || ground.is(Blocks.PODZOL) || ground.is(Blocks.ROOTED_DIRT) || ground.is(Blocks.MOSS_BLOCK)
                || ground.is(Blocks.MUD) || ground.is(Blocks.FARMLAND);
    }

    /**
     * Only the block directly below is tested. The flower's own position and its other neighbours
     * play no part in whether it may stand.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return mayPlaceOn(level.getBlockState(pos.below()));
    }

    /**
     * Called whenever any neighbour changes, not only the one below.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Rechecking canSurvive on every neighbour update means removing or replacing the soil
        // underneath turns the flower into air at once; while the soil still qualifies the vanilla
        // shape update applies.
        return !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }
}
