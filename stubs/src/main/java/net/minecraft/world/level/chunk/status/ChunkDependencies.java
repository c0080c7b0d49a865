// Stand-in for Minecraft's ChunkDependencies: the status each ring of neighbours must reach, by distance.
package net.minecraft.world.level.chunk.status;

import java.util.List;

public record ChunkDependencies(List<ChunkStatus> byDistance) {
    public int getRadius() { return byDistance.size() - 1; }

    public ChunkStatus get(int distance) { return byDistance.get(distance); }
}
