// Stand-in for Minecraft's RegionFileStorage: writes chunk tags into a level's region folder (the stand-in keeps no region files).
package net.minecraft.world.level.chunk.storage;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class RegionFileStorage {
    private final RegionStorageInfo info;
    private final Path folder;

    public RegionFileStorage(RegionStorageInfo info, Path folder) {
        this.info = info;
        this.folder = folder;
    }

    public void write(ChunkPos pos, CompoundTag data) {}
}
