// Stand-in for Minecraft's ServerChunkCache: a server level's chunks (loaded when first used) and its generator.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private ChunkGeneratorStructureState generatorState;

    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level; this.generator = generator; this.randomState = randomState;
        this.chunkMap = new ChunkMap(level);
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return randomState; }

    /** The state the chunk map generates with (one per level). */
    public ChunkGeneratorStructureState getGeneratorState() {
        if (generator != null) return chunkMap.generatorState();
        if (generatorState == null) generatorState = ChunkGeneratorStructureState.createForFlat(randomState, level.getSeed(), null, java.util.stream.Stream.empty());
        return generatorState;
    }

    /** The chunk if it is loaded (made already), else null: this never loads one. */
    public LevelChunk getChunkNow(int x, int z) { return level.loadedChunk(x, z); }

    /** A chunk loads at once here, so the future is already done. */
    public java.util.concurrent.CompletableFuture<ChunkResult<net.minecraft.world.level.chunk.ChunkAccess>> getChunkFuture(int x, int z, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean load) {
        return java.util.concurrent.CompletableFuture.completedFuture(ChunkResult.of(level.getChunk(x, z)));
    }

    public int getLoadedChunksCount() { return 0; }

    /** Tickets are accepted and the chunk loads at once here. */
    public java.util.concurrent.CompletableFuture<?> addTicketAndLoadWithRadius(TicketType type, net.minecraft.world.level.ChunkPos pos, int radius) {
        return java.util.concurrent.CompletableFuture.completedFuture(level.getChunk(pos.x(), pos.z()));
    }

    public void addTicketWithRadius(TicketType type, net.minecraft.world.level.ChunkPos pos, int radius) {}

    public void removeTicketWithRadius(TicketType type, net.minecraft.world.level.ChunkPos pos, int radius) {}

    /** No queued chunk work in the stand-in. */
    public boolean pollTask() { return false; }

    /** The stand-in keeps chunks in memory only; there is nothing to write. */
    public void save(boolean flush) {}

    private boolean spawnEnemies = true;
    private Object lastSpawnState;

    public void setSpawnSettings(boolean spawnEnemies) { this.spawnEnemies = spawnEnemies; }

    /** The counts from the last natural spawning pass (the stand-in runs none). */
    public Object getLastSpawnState() { return lastSpawnState; }
}
