// Stand-in for Minecraft's RegionFileStorage: keeps chunk tags in a level's region folder, each in
// its own zlib-compressed file c.<x>.<z>.mcc (the game's form for a chunk too big for its region
// file; the stand-in writes no .mca region files).
package net.minecraft.world.level.chunk.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;

public class RegionFileStorage {
    private final RegionStorageInfo info;
    private final Path folder;

    public RegionFileStorage(RegionStorageInfo info, Path folder) {
        this.info = info;
        this.folder = folder;
    }

    private Path file(ChunkPos pos) { return folder.resolve("c." + pos.x() + "." + pos.z() + ".mcc"); }

    /** The chunk's stored tag, or null when none is stored. */
    public CompoundTag read(ChunkPos pos) throws IOException {
        if (!Files.exists(file(pos))) return null;
        try (DataInputStream in = new DataInputStream(new InflaterInputStream(Files.newInputStream(file(pos))))) {
            return NbtIo.read(in);
        }
    }

    /** Stores the chunk's tag in place of what was stored. */
    public void write(ChunkPos pos, CompoundTag data) throws IOException {
        Files.createDirectories(folder);
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(Files.newOutputStream(file(pos))))) {
            NbtIo.write(data, out);
        }
    }
}
