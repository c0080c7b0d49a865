// Stand-in for Minecraft's ChunkStep: one generation step and the neighbour statuses it needs.
package net.minecraft.world.level.chunk.status;

public record ChunkStep(ChunkStatus targetStatus, ChunkDependencies accumulatedDependencies) {}
