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

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunkPos.x());
        tag.putInt("zPos", chunkPos.z());
        tag.putString("Status", chunkStatus.getName());
        return tag;
    }
}
