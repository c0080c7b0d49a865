/*
 * A chunk generator with no noise. Each chunk's terrain comes entirely from AncientCavernLayout,
 * whose cells map block positions to states. The height and column queries read those same cells,
 * so they agree with the blocks actually placed. The world is treated as 256 blocks tall starting
 * at Y 0, and no mobs are added during generation.
 */
package hu.belnevik.aoa.ancientcavern;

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

public final class AncientCavernChunkGenerator extends ChunkGenerator {
    /**
     * Only the biome source is serialized; everything else is fixed in code.
     */
    public static final MapCodec<AncientCavernChunkGenerator> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(generator -> generator.biomeSource)
            ).apply(instance, AncientCavernChunkGenerator::new));

    public AncientCavernChunkGenerator(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState random,
                                                       StructureManager structures, BiomeManager biomes, WorldGenRegion region,
                                                       Set<Holder<Biome>> reported) {
        // Blocks are written synchronously and the two world-generation heightmaps are then built
        // from them, so the returned future is already complete.
        AncientCavernLayout.rasterize(chunk);
        Heightmap.primeHeightmaps(chunk, Set.of(Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG));
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // No mobs are spawned during generation.
    }

    @Override public int getGenDepth() { return 256; }
    @Override public int getMinY() { return 0; }
    @Override public int getSeaLevel() { return 0; }
    @Override public int getSpawnHeight(LevelHeightAccessor level) { return 18; }
    @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level,
                                       RandomState random) {
        // Scans downward within both 0–255 and the level's bounds, and returns one above the first
        // cell that the heightmap type treats as opaque. An opaque cell at Y 17 with nothing above
        // gives 18. With no such cell, the level's minimum Y is returned.
        for (int y = Math.min(255, level.getMaxY()); y >= Math.max(0, level.getMinY()); y--) {
            var cell = AncientCavernLayout.cells().get(new BlockPos(x, y, z));
            if (cell != null && type.isOpaque().test(AncientCavernLayout.state(cell))) return y + 1;
        }
        return level.getMinY();
    }
    @Override public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        // Positions without a cell stay air, and the column starts at Y 0 and covers 256 blocks.
        var states = new BlockState[256];
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
        for (int y = 0; y < states.length; y++) {
            var cell = AncientCavernLayout.cells().get(new BlockPos(x, y, z));
            if (cell != null) states[y] = AncientCavernLayout.state(cell);
        }
        return new NoiseColumn(0, states);
    }
    @Override public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos,
                                             SamplerContext sampler) {
        // Adds one fixed text line to the debug screen.
        info.add("AoA AncientCavern: original"+"fixed10piece"+"instance, noNoise; entry"+"requires"+"readiness"+"witness");
    }
}
