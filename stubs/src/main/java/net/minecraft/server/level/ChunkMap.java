// Stand-in for Minecraft's ChunkMap: loads, generates and saves the chunks of one level. A chunk
// loads from its saved form in the level's region folder, else starts as an empty proto chunk that
// the level's generator builds the terrain of, and is made full at once (the other generation steps
// do not run here).
package net.minecraft.server.level;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStatusTasks;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

public class ChunkMap {
    private final ServerLevel level;
    private RegionFileStorage storage;
    /** The generator's state for this level's seed, made before it builds its first chunk. */
    private ChunkGeneratorStructureState chunkGeneratorState;

    public ChunkMap(ServerLevel level) { this.level = level; }

    /**
     * The chunk's saved form, parsed, else an empty proto chunk. The lambdas are numbered in their
     * order here, as the game's are: aoa3's mixins name the parse (1) and the making of the chunk (3).
     */
    private CompletableFuture<ChunkAccess> scheduleChunkLoad(ChunkPos pos) {
        return readChunk(pos).thenApply(saved -> saved.map(tag -> {
            SerializableChunkData data = SerializableChunkData.parse(level, tag);
            if (data == null) System.err.println("[host] chunk " + pos + " has no saved status; it starts anew");
            return data;
        })).exceptionally(failure -> {
            System.err.println("[host] chunk " + pos + " could not be read; it starts anew: " + failure);
            return Optional.empty();
        }).thenApply(data -> {
            if (data.isPresent()) return data.get().read(level, pos);
            return new ProtoChunk(pos);
        });
    }

    private CompletableFuture<Optional<CompoundTag>> readChunk(ChunkPos pos) {
        try {
            return CompletableFuture.completedFuture(Optional.ofNullable(storage().read(pos)));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** The chunks of this level: its region folder. */
    private RegionFileStorage storage() {
        if (storage == null) {
            java.nio.file.Path world = level.getServer().getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
            storage = new RegionFileStorage(new RegionStorageInfo(String.valueOf(world.getFileName()), level.dimension(), "chunk"),
                    net.minecraft.world.level.dimension.DimensionType.getStorageFolder(level.dimension(), world).resolve("region"));
        }
        return storage;
    }

    /**
     * Loads the chunk and makes it full: a chunk not yet past noise gets its terrain from the level's
     * generator, then it takes its place in the level and ChunkEvent.Load is posted.
     */
    public LevelChunk load(ChunkPos pos) {
        GenerationChunkHolder holder = new GenerationChunkHolder() {
            @Override public void replaceProtoChunk(LevelChunk chunk) { level.putChunk(chunk); }
        };
        WorldGenContext context = new WorldGenContext(level, level.getChunkSource().getGenerator());
        ChunkAccess chunk = scheduleChunkLoad(pos).join();
        if (context.generator() != null && !chunk.getPersistedStatus().isOrAfter(ChunkStatus.NOISE)) {
            if (chunkGeneratorState == null)
                chunkGeneratorState = context.generator().createState(level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET),
                        level.getChunkSource().randomState(), level.getSeed());
            ChunkStatusTasks.generateNoise(context, chunk).join();
        }
        return (LevelChunk) ChunkStatusTasks.full(context, holder, chunk).join();
    }

    /** The chunk, loaded at once if it was not, and entity-ticking in the stand-in (ticket level 31). */
    public ChunkHolder getUpdatingChunkIfPresent(long pos) {
        net.minecraft.world.level.ChunkPos chunk = net.minecraft.world.level.ChunkPos.unpack(pos);
        return new ChunkHolder(level.getChunk(chunk.x(), chunk.z()), 31);
    }
}
