// Stand-in for Minecraft's ChunkStatusTasks: the work done at each generation step (none runs here).
package net.minecraft.world.level.chunk.status;

public final class ChunkStatusTasks {
    private ChunkStatusTasks() {}
}
