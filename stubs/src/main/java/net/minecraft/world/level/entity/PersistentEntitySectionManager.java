// Stand-in for Minecraft's PersistentEntitySectionManager: which chunks' entities are loaded and
// ticking (all of them in the stand-in, whose entities stay in memory).
package net.minecraft.world.level.entity;

import net.minecraft.world.level.ChunkPos;

public class PersistentEntitySectionManager<T> {
    public boolean isTicking(ChunkPos pos) { return true; }

    public boolean areEntitiesLoaded(long pos) { return true; }

    public void processPendingLoads() {}
}
