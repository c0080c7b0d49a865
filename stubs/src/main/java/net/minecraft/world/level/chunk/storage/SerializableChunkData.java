// Stand-in for Minecraft's SerializableChunkData: a chunk's saved form (its position and status).
package net.minecraft.world.level.chunk.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public record SerializableChunkData(ChunkPos chunkPos, ChunkStatus chunkStatus) {
    public static SerializableChunkData copyOf(ServerLevel level, ChunkAccess chunk) {
        return new SerializableChunkData(chunk.getPos(), chunk.getPersistedStatus());
    }

    /** The saved form read back from a tag; null when the tag holds no position or status. */
    public static SerializableChunkData parse(ServerLevel level, CompoundTag tag) {
        ChunkStatus status = ChunkStatus.byName(tag.getStringOr("Status", ""));
        if (status == null || !tag.contains("xPos") || !tag.contains("zPos")) return null;
        return new SerializableChunkData(new ChunkPos(tag.getIntOr("xPos", 0), tag.getIntOr("zPos", 0)), status);
    }

    /** The chunk this saved form stands for: a proto chunk at its saved status. */
    public net.minecraft.world.level.chunk.ProtoChunk read(ServerLevel level, ChunkPos pos) {
        net.minecraft.world.level.chunk.ProtoChunk chunk = new net.minecraft.world.level.chunk.ProtoChunk(pos);
        chunk.setPersistedStatus(chunkStatus);
        return chunk;
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunkPos.x());
        tag.putInt("zPos", chunkPos.z());
        tag.putString("Status", chunkStatus.getName());
        return tag;
    }
}
