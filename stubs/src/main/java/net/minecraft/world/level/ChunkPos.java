// Stand-in for Minecraft's ChunkPos: a chunk column's x and z, packable into one long.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public static ChunkPos containing(BlockPos pos) { return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4); }
    public static long pack(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static ChunkPos unpack(long packed) { return new ChunkPos(getX(packed), getZ(packed)); }
    public static int getX(long packed) { return (int) (packed & 0xFFFFFFFFL); }
    public static int getZ(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }
    public long pack() { return pack(x, z); }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    public int getMaxBlockX() { return (x << 4) + 15; }
    public int getMaxBlockZ() { return (z << 4) + 15; }
    public int getRegionX() { return x >> 5; }
    public int getRegionZ() { return z >> 5; }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
    public int getBlockX(int offset) { return (x << 4) + offset; }
    public int getBlockZ(int offset) { return (z << 4) + offset; }
}
