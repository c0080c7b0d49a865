// Stand-in for Minecraft's LevelData: per-level saved data; here its respawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
    RespawnData getRespawnData();

    record RespawnData(GlobalPos globalPos, float yaw, float pitch) {
        public BlockPos pos() { return globalPos.pos(); }

        public ResourceKey<Level> dimension() { return globalPos.dimension(); }
    }

    /** Hardcore worlds end on death (the stand-in server runs plain survival worlds). */
    default boolean isHardcore() { return false; }
}
