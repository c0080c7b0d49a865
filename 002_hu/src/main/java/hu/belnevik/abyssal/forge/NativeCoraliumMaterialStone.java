/*
 * A stone block that, on random ticks, may turn adjacent Coralium blocks into copies of itself, so
 * it spreads through connected Coralium.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeCoraliumMaterialStone extends Block {
    /**
     * randomTicks is forced on, so randomTick runs whatever properties the caller passes.
     */
    public NativeCoraliumMaterialStone(BlockBehaviour.Properties properties) { super(properties.randomTicks()); }
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        for (var direction : Direction.values()) {
            var neighbor = pos.relative(direction);
            if (level.getBlockState(neighbor).is(NativeWasteland.CORALIUM_BLOCK.get()) && random.nextFloat() < 0.3F) {
                level.setBlock(neighbor, state, Block.UPDATE_ALL);
            }
        }
    }
}
