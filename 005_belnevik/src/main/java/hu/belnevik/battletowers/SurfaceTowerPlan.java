/*
 * Moves every position the generator reads or writes up by offset before it reaches TowerPlan.
 * Surface heights are moved down by the same amount, so the generator's own coordinates stay
 * classic.
 */
package hu.belnevik.battletowers;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Shifts the classic y=64 generator coordinates onto a modern surface height. */
public final class SurfaceTowerPlan extends TowerPlan {
    public static final int CLASSIC_SURFACE = 64;
    private final int offset;

    public SurfaceTowerPlan(ServerLevel level, long seed, int surface) {
        super(level, seed);
        // Needs 64 blocks of room below and above the surface. For example, surface 176 gives
        // offset 112, so a classic y=70 write lands at 182.
        if (surface - CLASSIC_SURFACE < level.getMinY()
                || surface + CLASSIC_SURFACE >= level.getMaxY())
            throw new IllegalArgumentException("Insufficient native build height for a surface tower");
        offset = surface - CLASSIC_SURFACE;
    }

    private BlockPos actual(BlockPos pos) { return pos.offset(0, offset, 0); }
    /**
     * Moving heights down here balances the upward shift in actual(), so a surface at offset + 64
     * reads as 64.
     */
    @Override public int surfaceBlockY(int x, int z) { return super.surfaceBlockY(x, z) - offset; }
    @Override public BlockState getBlockState(BlockPos pos) { return super.getBlockState(actual(pos)); }
    /**
     * The two-argument form always writes with UPDATE_CLIENTS.
     */
    @Override public void setBlockState(BlockPos pos, BlockState state) {
        super.setBlockState(actual(pos), state, Block.UPDATE_CLIENTS);
    }
    @Override public void setBlockState(BlockPos pos, BlockState state, int flags) {
        super.setBlockState(actual(pos), state, flags);
    }
    @Override public void spawner(BlockPos pos, Identifier type) { super.spawner(actual(pos), type); }
    @Override public void chest(BlockPos pos, int stage, int stacks) { super.chest(actual(pos), stage, stacks); }
    @Override public void golem(BlockPos pos, int variant) { super.golem(actual(pos), variant); }
}
