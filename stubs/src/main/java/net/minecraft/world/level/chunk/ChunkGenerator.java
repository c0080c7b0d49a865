// Stand-in for Minecraft's ChunkGenerator: builds the blocks of new chunks
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    public static final Codec<ChunkGenerator> CODEC =
            BuiltInRegistries.CHUNK_GENERATOR.byNameCodec().dispatchStable(ChunkGenerator::codec, Function.identity());
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public BiomeSource getBiomeSource() { return biomeSource; }

    /** Recomputes the per-step feature lists after the possible biomes changed (none are cached here). */
    public void refreshFeaturesPerStep() {
    }

    public int getSeaLevel() { return 63; }

    public int getMinY() { return -64; }

    public int getGenDepth() { return 384; }

    /** The top of the column for the heightmap type (the stand-in generates no terrain: the bottom). */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return level.getMinY();
    }

    /** The generated column (the stand-in generates no terrain: air). */
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        net.minecraft.world.level.block.state.BlockState[] column = new net.minecraft.world.level.block.state.BlockState[level.getHeight()];
        java.util.Arrays.fill(column, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        return new NoiseColumn(level.getMinY(), column);
    }
    /** The per-seed structure state; generators that need the world seed capture it here. */
    public ChunkGeneratorStructureState createState(net.minecraft.core.HolderLookup<net.minecraft.world.level.levelgen.structure.StructureSet> sets, net.minecraft.world.level.levelgen.RandomState random, long seed) {
        return ChunkGeneratorStructureState.createForFlat(random, seed, biomeSource, java.util.stream.Stream.empty());
    }
    /** Fills the chunk's terrain; the base leaves it as it is. */
    public java.util.concurrent.CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, net.minecraft.world.level.levelgen.blending.Blender blender, net.minecraft.world.level.levelgen.RandomState random, net.minecraft.world.level.StructureManager structures, net.minecraft.world.level.biome.BiomeManager biomes, net.minecraft.server.level.WorldGenRegion region, java.util.Set<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> touched) {
        return java.util.concurrent.CompletableFuture.completedFuture(chunk);
    }
    public void addDebugScreenInfo(java.util.List<String> lines, net.minecraft.world.level.levelgen.RandomState random, net.minecraft.core.BlockPos pos, net.minecraft.world.level.levelgen.densityfunction.SamplerContext sampler) {}
    public void spawnOriginalMobs(net.minecraft.server.level.WorldGenRegion region) {}
    public int getSpawnHeight(net.minecraft.world.level.LevelHeightAccessor level) { return 64; }

    /** The biome's features per decoration step (the stand-in's biomes carry none). */
    public net.minecraft.world.level.biome.BiomeGenerationSettings getBiomeGenerationSettings(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        return net.minecraft.world.level.biome.BiomeGenerationSettings.EMPTY;
    }

    /** The nearest start of one of the structures around the position (the stand-in places none), or null. */
    public com.mojang.datafixers.util.Pair<net.minecraft.core.BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure>> findNearestMapStructure(
            net.minecraft.server.level.ServerLevel level, net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.structure.Structure> structures,
            net.minecraft.core.BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        return null;
    }
}
