/*
 * A noise-free chunk generator whose world is whatever ImmortallisLayout holds. Terrain building
 * rasterizes the layout into each chunk and primes the world-generation heightmaps. Height and
 * column queries read the same layout cells, so they agree with the placed blocks. Fixed values
 * cover the rest: world heights 0 to 255, sea level 0, spawn height 20. Only the biome source is
 * serialized; the layout comes from ImmortallisLayout's static state.
 */
package hu.belnevik.aoa.immortallis;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

/** Generates only the fixed Immortallis layout cells between y 0 and 255; there is no noise terrain. */
public final class ImmortallisChunkGenerator extends ChunkGenerator {
    /**
     * The codec carries only the biome source, so saved dimension data never contains layout
     * contents.
     */
    public static final MapCodec<ImmortallisChunkGenerator> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(generator -> generator.biomeSource))
                    .apply(instance, ImmortallisChunkGenerator::new));

    public ImmortallisChunkGenerator(BiomeSource biomeSource) { super(biomeSource); }
    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState random,
                                                       StructureManager structures, BiomeManager biomes,
                                                       WorldGenRegion region, Set<Holder<Biome>> biomeSet) {
        // Blocks are placed before the heightmaps are primed, so the primed heightmaps reflect the
        // layout.
        ImmortallisLayout.rasterize(chunk);
        Heightmap.primeHeightmaps(chunk, Set.of(Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG));
        // All work is done synchronously on the calling thread, so an already completed future is
        // returned.
        return CompletableFuture.completedFuture(chunk);
    }

    /** No mobs are spawned during chunk generation. */
    @Override public void spawnOriginalMobs(WorldGenRegion region) {}

    /**
     * A depth of 256 from min Y 0 covers y 0 to 255, the same range getBaseColumn fills.
     */
    @Override public int getGenDepth() { return 256; }
    @Override public int getMinY() { return 0; }
    @Override public int getSeaLevel() { return 0; }

    @Override public int getSpawnHeight(LevelHeightAccessor level) {
        return 20;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types heightmap, LevelHeightAccessor level, RandomState random) {
        // Scans downward inside both 0..255 and the level's bounds. The first layout cell whose
        // state the heightmap treats as opaque gives y + 1: a topmost opaque cell at y 40 yields
        // 41. Positions without a cell count as empty, and with no opaque cell the level's min Y
        // is returned.
        for (int y = Math.min(255, level.getMaxY()); y >= Math.max(0, level.getMinY()); y--) {
            var cell = ImmortallisLayout.cells().get(new BlockPos(x, y, z));
            if (cell != null && heightmap.isOpaque().test(ImmortallisLayout.state(cell))) return y + 1;
        }
        return level.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        // Array index equals world y because the NoiseColumn below starts at 0; positions without
        // a layout cell stay air.
        var column = new BlockState[256];
        Arrays.fill(column, Blocks.AIR.defaultBlockState());
        for (int y = 0; y < 256; y++) {
            var cell = ImmortallisLayout.cells().get(new BlockPos(x, y, z));
            if (cell != null) column[y] = ImmortallisLayout.state(cell);
        }
        return new NoiseColumn(0, column);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos, SamplerContext sampler) {
        info.add("AoA Immortallis: originalfixed9roominstance, noNoise; entryrequiresreadinesswitness");
    }
}
