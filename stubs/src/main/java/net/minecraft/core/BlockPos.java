// Stand-in for Minecraft's BlockPos: the integer position of one block.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    /** Saved as [x, y, z]. */
    public static final com.mojang.serialization.Codec<BlockPos> CODEC = com.mojang.serialization.Codec.INT.listOf().comapFlatMap(
            list -> list.size() == 3 ? com.mojang.serialization.DataResult.success(new BlockPos(list.get(0), list.get(1), list.get(2)))
                    : com.mojang.serialization.DataResult.error(() -> "Block position needs 3 ints"),
            pos -> java.util.List.of(pos.getX(), pos.getY(), pos.getZ()));

    /** Packs x and z into 26 bits each and y into 12, as block positions are stored in a long. */
    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        // For a MutableBlockPos, a zero delta returns that same mutable object, which later set
        // calls change, and multiply(1) does the same; Minecraft's MutableBlockPos overrides
        // offset to always return an immutable copy.
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() { return offset(0, 1, 0); }

    public BlockPos below() { return offset(0, -1, 0); }

    public BlockPos immutable() { return this; }

    public String toShortString() { return getX() + ", " + getY() + ", " + getZ(); }

    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
    public BlockPos offset(Vec3i delta) { return offset(delta.getX(), delta.getY(), delta.getZ()); }
    public BlockPos subtract(Vec3i delta) { return offset(-delta.getX(), -delta.getY(), -delta.getZ()); }
    public BlockPos multiply(int factor) { return factor == 1 ? this : new BlockPos(x * factor, y * factor, z * factor); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos north() { return offset(0, 0, -1); }
    public BlockPos north(int n) { return offset(0, 0, -n); }
    public BlockPos south() { return offset(0, 0, 1); }
    public BlockPos south(int n) { return offset(0, 0, n); }
    public BlockPos west() { return offset(-1, 0, 0); }
    public BlockPos west(int n) { return offset(-n, 0, 0); }
    public BlockPos east() { return offset(1, 0, 0); }
    public BlockPos east(int n) { return offset(n, 0, 0); }
    public BlockPos relative(Direction direction, int n) { return offset(direction.getStepX() * n, direction.getStepY() * n, direction.getStepZ() * n); }
    public BlockPos atY(int y) { return new BlockPos(x, y, z); }
    public net.minecraft.world.phys.Vec3 getCenter() { return new net.minecraft.world.phys.Vec3(x + 0.5, y + 0.5, z + 0.5); }
    public net.minecraft.world.phys.Vec3 getBottomCenter() { return new net.minecraft.world.phys.Vec3(x + 0.5, y, z + 0.5); }
    public MutableBlockPos mutable() { return new MutableBlockPos(x, y, z); }
    public static BlockPos containing(Position position) { return containing(position.x(), position.y(), position.z()); }
    /** Every position in the box between the two corners, x fastest, then y, then z. */
    public static Iterable<BlockPos> betweenClosed(BlockPos first, BlockPos second) { return betweenClosed(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()), Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ())); }
    /**
     * Builds a list of separate BlockPos objects up front, while Minecraft's version yields
     * positions lazily through one reused MutableBlockPos, so code there must call immutable()
     * before keeping a position.
     */
    public static Iterable<BlockPos> betweenClosed(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        java.util.List<BlockPos> all = new java.util.ArrayList<>();
        for (int z = minZ; z <= maxZ; z++) for (int y = minY; y <= maxY; y++) for (int x = minX; x <= maxX; x++) all.add(new BlockPos(x, y, z));
        return all;
    }
    public static java.util.stream.Stream<BlockPos> betweenClosedStream(BlockPos first, BlockPos second) { return java.util.stream.StreamSupport.stream(betweenClosed(first, second).spliterator(), false); }
    /** A block position that can be moved in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { super((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        public MutableBlockPos set(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public MutableBlockPos set(double x, double y, double z) { return set((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        public MutableBlockPos set(Vec3i pos) { return set(pos.getX(), pos.getY(), pos.getZ()); }
        public MutableBlockPos setWithOffset(Vec3i pos, int dx, int dy, int dz) { return set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz); }
        public MutableBlockPos setWithOffset(Vec3i pos, Direction direction) { return setWithOffset(pos, direction.getStepX(), direction.getStepY(), direction.getStepZ()); }
        public MutableBlockPos move(Direction direction) { return move(direction, 1); }
        public MutableBlockPos move(Direction direction, int n) { return set(x + direction.getStepX() * n, y + direction.getStepY() * n, z + direction.getStepZ() * n); }
        public MutableBlockPos move(int dx, int dy, int dz) { return set(x + dx, y + dy, z + dz); }
        public MutableBlockPos move(Vec3i delta) { return move(delta.getX(), delta.getY(), delta.getZ()); }
        public MutableBlockPos setX(int x) { this.x = x; return this; }
        public MutableBlockPos setY(int y) { this.y = y; return this; }
        public MutableBlockPos setZ(int z) { this.z = z; return this; }
        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
