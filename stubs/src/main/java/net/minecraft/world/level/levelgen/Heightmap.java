// Stand-in for Minecraft's Heightmap: which blocks count when asking for the top of a column.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(state -> !state.isAir()),
        OCEAN_FLOOR(state -> !state.isAir()),
        MOTION_BLOCKING(state -> !state.isAir()),
        MOTION_BLOCKING_NO_LEAVES(state -> !state.isAir() && !state.is(BlockTags.LEAVES));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() { return isOpaque; }
    }
    /** Nothing to prime in the stand-in: heights are read from the blocks each time. */
    public static void primeHeightmaps(net.minecraft.world.level.chunk.ChunkAccess chunk, java.util.Set<Types> types) {}
}
