// Stand-in for Minecraft's ChunkLevel: the status chunks reach at a distance from a full chunk.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class ChunkLevel {
    public static ChunkStatus getStatusAroundFullChunk(int distance) {
        return distance == 0 ? ChunkStatus.FULL : ChunkStatus.FEATURES;
    }

    private ChunkLevel() {}
}
