/*
 * Passes stronghold registration, nearest lookup and exploration marking through to
 * NativeAbyStronghold, and defines Site, the placement record for one portal room.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class NativeAbyssalStronghold {
    public static void register(FMLJavaModLoadingContext ctx) {
        NativeAbyStronghold.register(ctx);
    }
    public static BlockPos nearest(ServerLevel l, BlockPos eye, boolean p) { return NativeAbyStronghold.nearest(l, eye, p); }
    public static void markExplored(ServerLevel l, BlockPos eye) { NativeAbyStronghold.markExplored(l, eye); }

    /**
     * The footprint is 11 wide and 16 deep when facing lies on the Z axis, swapped on X, and 8
     * blocks tall.
     */
    public record Site(int chunkX, int chunkZ, int minX, int minY, int minZ, Direction facing, long layoutSeed) {
        public int width() { return facing.getAxis() == Direction.Axis.Z ? 11 : 16; }
        public int depth() { return facing.getAxis() == Direction.Axis.Z ? 16 : 11; }
        public BoundingBox box() { return new BoundingBox(minX, minY, minZ, minX+width()-1, minY+7, minZ+depth()-1); }
        /** Rotates template coordinates into world space according to the room's facing. */
        public BlockPos at(int x, int y, int z) { return new BlockPos(switch (facing) {
            // Template z runs 0 to 15: facing NORTH sends cell (0,0,0) to (minX, minY, minZ+15),
            // facing WEST to (minX+15, minY, minZ).
            case NORTH -> minX+x; case SOUTH -> minX+x; case WEST -> minX+15-z; case EAST -> minX+z;
            default -> throw new IllegalStateException("Nonhorizontal author room"); },
            minY+y, switch (facing) {
            case NORTH -> minZ+15-z; case SOUTH -> minZ+z; case WEST -> minZ+x; case EAST -> minZ+x;
            default -> throw new IllegalStateException(); }); }
        /**
         * Fixed template cells passed through the same rotation.
         */
        public BlockPos powerstone() { return at(5,4,10); }
        public BlockPos spawner() { return at(5,3,6); }
        /**
         * Packs the chunk coordinates into one long.
         */
        public long key() { return ChunkPos.pack(chunkX, chunkZ); }
    }

    private NativeAbyssalStronghold() {}
}
