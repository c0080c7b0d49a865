// Stand-in for Minecraft's ChunkMap: loads, generates and saves the chunks of one level. A chunk
// loads from its saved form in the level's region folder, else starts as an empty proto chunk that
// gets its structure starts and references, its terrain from the level's generator and its
// decoration (features and structure pieces), and is then made full.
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
            return new ProtoChunk(pos, net.minecraft.world.level.chunk.UpgradeData.EMPTY, level, null, null);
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

    /** The generator's state for this level's seed, made once (before the first chunk is built). */
    public ChunkGeneratorStructureState generatorState() {
        if (chunkGeneratorState == null)
            chunkGeneratorState = level.getChunkSource().getGenerator().createState(level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET),
                    level.getChunkSource().randomState(), level.getSeed());
        return chunkGeneratorState;
    }

    /** Chunks whose terrain is made and that are not full yet: the neighbours of chunks that were decorated. */
    private final java.util.Map<Long, ChunkAccess> generating = new java.util.HashMap<>();
    /** Chunks made only through their structure steps (starts, then references): the surroundings of decorated chunks. */
    private final java.util.Map<Long, ProtoChunk> early = new java.util.HashMap<>();

    /**
     * Loads the chunk and makes it full: a chunk not yet past noise gets its structure starts and
     * references and its terrain from the level's generator; one not yet decorated then gets its
     * decoration, with its eight neighbours' terrain made first (the features may read and write
     * into them) and the chunks within 8 through their structure references (they may read those),
     * as the game's generation steps ask; then it takes its place in the level and ChunkEvent.Load
     * is posted.
     */
    public LevelChunk load(ChunkPos pos) {
        GenerationChunkHolder holder = new GenerationChunkHolder() {
            @Override public void replaceProtoChunk(LevelChunk chunk) { level.putChunk(chunk); }
        };
        WorldGenContext context = new WorldGenContext(level, level.getChunkSource().getGenerator());
        ChunkAccess chunk = terrain(pos, context);
        if (context.generator() != null && chunk instanceof ProtoChunk proto && !proto.getPersistedStatus().isOrAfter(ChunkStatus.FEATURES)) {
            proto.setPersistedStatus(ChunkStatus.FEATURES);
            ChunkStatusTasks.generateFeatures(context, net.minecraft.util.StaticCache2D.create(pos.x(), pos.z(), 8, (x, z) ->
                    x == pos.x() && z == pos.z() ? chunk : Math.max(Math.abs(x - pos.x()), Math.abs(z - pos.z())) <= 1 ? terrain(new ChunkPos(x, z), context)
                            : early(new ChunkPos(x, z), context, ChunkStatus.STRUCTURE_REFERENCES)), chunk);
        }
        generating.remove(pos.pack());
        return (LevelChunk) ChunkStatusTasks.full(context, holder, chunk).join();
    }

    /** The chunk with at least its terrain: the level's, one made before, else read or made now. */
    private ChunkAccess terrain(ChunkPos pos, WorldGenContext context) {
        ChunkAccess made = madeBefore(pos);
        if (made != null) return made;
        ChunkAccess chunk = scheduleChunkLoad(pos).join();
        if (context.generator() != null && !chunk.getPersistedStatus().isOrAfter(ChunkStatus.NOISE)) {
            chunk.setAllStarts(early(pos, context, ChunkStatus.STRUCTURE_STARTS).getAllStarts());
            references(chunk, context);
            ChunkStatusTasks.generateNoise(context, chunk).join();
            if (chunk instanceof ProtoChunk proto) proto.setPersistedStatus(ChunkStatus.NOISE);
        }
        early.remove(pos.pack());
        generating.put(pos.pack(), chunk);
        return chunk;
    }

    /**
     * The chunk through the structure step: the level's or one generating, else one made of that
     * step alone (its starts the generator places there, and for references also the starts of the
     * chunks within 8 that reach it).
     */
    private ChunkAccess early(ChunkPos pos, WorldGenContext context, ChunkStatus status) {
        ChunkAccess known = madeBefore(pos);
        if (known != null) return known;
        ProtoChunk chunk = early.computeIfAbsent(pos.pack(), key -> {
            ProtoChunk made = new ProtoChunk(pos, net.minecraft.world.level.chunk.UpgradeData.EMPTY, level, null, null);
            context.generator().createStructures(level.registryAccess(), generatorState(), level.structureManager(), made,
                    level.getStructureTemplateManager(), level.dimension());
            made.setPersistedStatus(ChunkStatus.STRUCTURE_STARTS);
            return made;
        });
        if (status == ChunkStatus.STRUCTURE_REFERENCES && !chunk.getPersistedStatus().isOrAfter(status)) {
            references(chunk, context);
            chunk.setPersistedStatus(status);
        }
        return chunk;
    }

    /** The level's chunk, else one whose terrain is made, else null. */
    private ChunkAccess madeBefore(ChunkPos pos) {
        ChunkAccess loaded = level.loadedChunk(pos.x(), pos.z());
        return loaded != null ? loaded : generating.get(pos.pack());
    }

    /** The chunk records, per structure, the start chunks within 8 whose start reaches its columns. */
    private void references(ChunkAccess chunk, WorldGenContext context) {
        ChunkPos pos = chunk.getPos();
        var columns = new net.minecraft.world.level.levelgen.structure.BoundingBox(pos.getMinBlockX(), Integer.MIN_VALUE, pos.getMinBlockZ(), pos.getMaxBlockX(), Integer.MAX_VALUE, pos.getMaxBlockZ());
        for (int x = pos.x() - 8; x <= pos.x() + 8; x++)
            for (int z = pos.z() - 8; z <= pos.z() + 8; z++)
                for (var start : early(new ChunkPos(x, z), context, ChunkStatus.STRUCTURE_STARTS).getAllStarts().values())
                    if (start.isValid() && start.getBoundingBox().intersects(columns)) chunk.addReferenceForStructure(start.getStructure(), ChunkPos.pack(x, z));
    }

    /** The chunk, loaded at once if it was not, and entity-ticking in the stand-in (ticket level 31). */
    public ChunkHolder getUpdatingChunkIfPresent(long pos) {
        net.minecraft.world.level.ChunkPos chunk = net.minecraft.world.level.ChunkPos.unpack(pos);
        return new ChunkHolder(level.getChunk(chunk.x(), chunk.z()), 31);
    }
}
