// Stand-in for Minecraft's ChunkStatusTasks: the work done at the generation steps that build blocks:
// noise (the terrain), features (the decoration) and the last, full.
package net.minecraft.world.level.chunk.status;

import java.util.HashSet;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraftforge.event.ForgeEventFactory;

public final class ChunkStatusTasks {
    private ChunkStatusTasks() {}

    /**
     * The proto chunk becomes the level's full chunk in its holder, keeping the blocks generated into
     * it, then Forge's ChunkEvent.Load is posted: as a new chunk unless it was saved full.
     */
    public static CompletableFuture<ChunkAccess> full(WorldGenContext context, GenerationChunkHolder holder, ChunkAccess chunk) {
        return CompletableFuture.supplyAsync(() -> {
            boolean fresh = chunk.getPersistedStatus() != ChunkStatus.FULL;
            LevelChunk full = new LevelChunk(context.level(), (ProtoChunk) chunk);
            holder.replaceProtoChunk(full);
            ForgeEventFactory.onChunkLoad(full, fresh);
            return full;
        }, Runnable::run);
    }

    /** The level's generator builds the chunk's terrain into it. */
    public static CompletableFuture<ChunkAccess> generateNoise(WorldGenContext context, ChunkAccess chunk) {
        ServerLevel level = context.level();
        return context.generator().buildTerrain(chunk, new Blender(), level.getChunkSource().randomState(), level.structureManager(),
                new BiomeManager(), new WorldGenRegion(level, chunk.getPos(), 0), new HashSet<>());
    }

    /** The generator decorates the chunk through a region of it and its eight neighbours. */
    public static void generateFeatures(WorldGenContext context, net.minecraft.util.StaticCache2D<ChunkAccess> chunks, ChunkAccess chunk) {
        ServerLevel level = context.level();
        context.generator().applyBiomeDecoration(new WorldGenRegion(level, chunk, chunks), chunk, level.structureManager());
    }
}
