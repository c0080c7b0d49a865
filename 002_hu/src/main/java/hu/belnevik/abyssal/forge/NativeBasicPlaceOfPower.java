/*
 * Validates, forms and tracks a 3 by 3 by 3 shrine whose top-centre block, at base, becomes the
 * controller. form checks the unformed layout, swaps in the controller block and links the four
 * side statues through bind. Later, member lets a statue confirm it still belongs by checking the
 * whole structure again with the controller in place.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeBasicPlaceOfPower {
    public static final List<Direction> SIDES = List.of(
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    private NativeBasicPlaceOfPower() {}

    public static boolean valid(Level level, BlockPos base, boolean active) {
        // Layer y-2 must be all monolith stone. Layer y-1 needs pillars at the four corners and
        // monolith stone everywhere else. The top centre must be the controller when active, or
        // monolith stone when not, and the four side cells need active statue blocks with statue
        // entities. The top corners are never checked, and an unloaded chunk fails the whole
        // check.
        for (int x = -1; x <= 1; x++) for (int y = -2; y <= 0; y++)
            for (int z = -1; z <= 1; z++) {
                BlockPos position = base.offset(x, y, z);
                if (!level.hasChunkAt(position)) return false;
                BlockState state = level.getBlockState(position);
                if (y == -2) {
                    if (!state.is(NativeAbyssalPort.MONOLITH_STONE.get())) return false;
                } else if (y == -1) {
                    Block expected = Math.abs(x) == 1 && Math.abs(z) == 1
                            ? NativeShoggoths.PILLAR.get() : NativeAbyssalPort.MONOLITH_STONE.get();
                    if (!state.is(expected)) return false;
                } else if (x == 0 && z == 0) {
                    if (!state.is(active ? NativeShoggothPower.BASE.get() : NativeAbyssalPort.MONOLITH_STONE.get())) return false;
                } else if (Math.abs(x) + Math.abs(z) == 1) {
                    if (!(state.getBlock() instanceof NativeShoggothStatueBlock statue) || !statue.active
                            || !(level.getBlockEntity(position) instanceof NativeShoggothStatue)) return false;
                }
            }
        return true;
    }

    public static boolean form(ServerLevel level, BlockPos base) {
        if (!valid(level, base, false)) return false;
        // The controller block entity must exist right after setBlock; if it is absent, the method
        // throws instead of leaving an unlinked controller block.
        level.setBlock(base, NativeShoggothPower.BASE.get().defaultBlockState(), Block.UPDATE_ALL);
        if (!(level.getBlockEntity(base) instanceof NativeShoggothPower.BaseEntity entity)) {
            throw new IllegalStateException("Native Place of Power controller missing");
        }
        entity.form();
        bind(level, base, true);
        return true;
    }

    public static void bind(ServerLevel level, BlockPos base, boolean value) {
        for (Direction side : SIDES)
            if (level.getBlockEntity(base.relative(side)) instanceof NativeShoggothStatue statue) {
                statue.setInMultiblock(value);
                // Unbinding also clears the stored base position to null.
                statue.setBasePosition(value ? base : null);
            }
    }

    public static boolean member(NativeShoggothStatue statue) {
        if (!(statue.getLevel() instanceof ServerLevel level) || statue.getBasePosition() == null) return false;
        BlockPos base = statue.getBasePosition();
        // The statue must sit directly beside its stored base, in a loaded chunk, where the
        // controller reports basic().
        if (SIDES.stream().noneMatch(side -> base.relative(side).equals(statue.getBlockPos()))
                || !level.hasChunkAt(base)
                || !(level.getBlockEntity(base) instanceof NativeShoggothPower.BaseEntity entity) || !entity.basic()) return false;
        return valid(level, base, true);
    }
}
