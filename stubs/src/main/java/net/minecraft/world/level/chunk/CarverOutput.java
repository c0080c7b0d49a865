// Stand-in for the carver's output: receives each chunk-local cell a carver clears, within a height range.
package net.minecraft.world.level.chunk;

public interface CarverOutput {
    void carve(int x, int y, int z);
    int minY();
    int maxY();
}
