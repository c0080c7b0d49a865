// Stand-in for Minecraft's StaticCache2D: a square of values around a centre, each made once when the cache is created.
package net.minecraft.util;

public final class StaticCache2D<T> {
    private final int minX, minZ, size;
    private final Object[] values;

    public interface Initializer<T> { T get(int x, int z); }

    private StaticCache2D(int minX, int minZ, int size, Initializer<T> initializer) {
        this.minX = minX; this.minZ = minZ; this.size = size;
        values = new Object[size * size];
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) values[x * size + z] = initializer.get(minX + x, minZ + z);
    }

    public static <T> StaticCache2D<T> create(int centerX, int centerZ, int range, Initializer<T> initializer) {
        return new StaticCache2D<>(centerX - range, centerZ - range, range * 2 + 1, initializer);
    }

    public boolean contains(int x, int z) { return x >= minX && x < minX + size && z >= minZ && z < minZ + size; }

    @SuppressWarnings("unchecked")
    public T get(int x, int z) {
        if (!contains(x, z)) throw new IllegalArgumentException("Requested out of range value (" + x + "," + z + ")");
        return (T) values[(x - minX) * size + (z - minZ)];
    }
}
