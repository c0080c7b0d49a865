/*
 * Generates wasteland chunks as a fixed 0..255 block array in three passes. A density noise pass
 * decides stone against air, and air below Y63 becomes coralium block. A per-column top-down pass
 * then lays fused sand and sand surfaces and overwrites Y0..5 with a bedrock, brick-pillar and
 * cobble layer, after which caves are carved. Because `terrain` depends only on the seed and chunk
 * coordinates, `buildTerrain`, `getBaseHeight` and `getBaseColumn` each rebuild it independently.
 * Noise objects are shared per seed through a concurrent map.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

/** Wasteland terrain generator, including the lower layer and cave carving. */
public final class NativeWastelandGenerator extends ChunkGenerator
{
    /**
     * The only serialized field is the biome; decoding goes through the public constructor.
     */
    public static final MapCodec<NativeWastelandGenerator> CODEC = Biome.CODEC
            .fieldOf("biome")
            .xmap(NativeWastelandGenerator::new, NativeWastelandGenerator::biome);

    private final Holder<Biome> biome;
    /**
     * One noise object per world seed, created on first use; entries are never removed.
     */
    private final ConcurrentHashMap<Long, NativeWastelandNoise> noises = new ConcurrentHashMap<>();

    public NativeWastelandGenerator(Holder<Biome> biome)
    {
        // A fixed biome source gives every position the single configured biome.
        super(new FixedBiomeSource(biome));
        this.biome = biome;
    }

    public Holder<Biome> biome()
    {
        return biome;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec()
    {
        return CODEC;
    }

    public static int index(int x, int y, int z)
    {
        // Packs x into bits 12..15, z into bits 8..11 and y into bits 0..7, so 0≤x,z<16 and
        // 0≤y<256 map onto 0..65,535. For example, (1, 3, 2) gives 4096 + 512 + 3 = 4611.
        return (x << 12) | (z << 8) | y;
    }

    /** Builds the full 16x256x16 block column set of one chunk. */
    public BlockState[] terrain(long seed, int chunkX, int chunkZ)
    {
        NativeWastelandNoise noiseField = noises.computeIfAbsent(seed, NativeWastelandNoise::new);
        double[] density = noiseField.density(chunkX, chunkZ);
        BlockState[] result = new BlockState[65_536];
        // Cells that no later pass sets stay air.
        Arrays.fill(result, Blocks.AIR.defaultBlockState());
        BlockState stone = NativeWasteland.STONE.get().defaultBlockState();
        BlockState coralium = NativeWasteland.CORALIUM_BLOCK.get().defaultBlockState();

        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 0; y < 256; y++)
                {
                    // Positive density means solid stone; non-solid cells below 63 become coralium
                    // block instead of air.
                    if (NativeWastelandNoise.sample(density, x, y, z) > 0D)
                        result[index(x, y, z)] = stone;
                    else if (y < 63)
                        result[index(x, y, z)] = coralium;
                }

        // Seeded from chunk coordinates only, so the depth jitter at a given chunk position is the
        // same for every world seed.
        Random random = new Random(chunkX * 341_873_128_712L + chunkZ * 132_897_987_541L);
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
            {
                // A value of -1 means no surface has been placed yet in the current solid run;
                // otherwise it counts the filler blocks still to lay.
                int climb = -1;
                // Truncation toward zero applies. For example, surface 6 with jitter 0.1 gives 2 +
                // 3 + 0.1, so depth 5; surface -12 gives -0.9, so depth 0 and bare stone.
                int depth = (int) ((noiseField.surface(chunkX * 16 + x, chunkZ * 16 + z) / 3.0D) + 3.0D + random.nextDouble() * 0.25D);
                BlockState top = NativeWasteland.FUSED_SAND.get().defaultBlockState();
                BlockState filler = NativeWasteland.SAND.get().defaultBlockState();

                // Walking downward makes the first stone below air the surface block of each run.
                for (int y = 255; y >= 0; y--)
                {
                    int blockIndex = index(x, y, z);
                    if (y < 6)
                    {
                        // The lower layer overwrites whatever density produced. Y0 is bedrock and
                        // Y5 is cobble. Y1..4 is air except in columns where x and z are both 2
                        // mod 4, which get pillars with chiseled brick at Y3 and dark brick
                        // elsewhere.
                        result[blockIndex] = y == 0
                                ? Blocks.BEDROCK.defaultBlockState()
                                : y == 5
                                ? NativeAbyssalPort.DARKSTONE_COBBLE.get().defaultBlockState()
                                : x % 4 == 2 && z % 4 == 2
                                ? (y == 3 ? NativeWasteland.CHISELED_BRICK : NativeWasteland.DARK_BRICK).get().defaultBlockState()
                                : Blocks.AIR.defaultBlockState();
                    }
                    else if (result[blockIndex].isAir())
                    {
                        // Any air gap resets the run, so the next stone below an opening or cave
                        // gets its own surface.
                        climb = -1;
                    }
                    else if (result[blockIndex].is(stone.getBlock()))
                    {
                        if (climb == -1)
                        {
                            // Depth zero or less leaves the surface as plain stone with no cover.
                            if (depth <= 0)
                            {
                                top = Blocks.AIR.defaultBlockState();
                                filler = stone;
                            }
                            else if (y >= 59 && y <= 64)
                            {
                                top = NativeWasteland.FUSED_SAND.get().defaultBlockState();
                                filler = NativeWasteland.SAND.get().defaultBlockState();
                            }

                            climb = depth;
                            // At Y62 and up the top block is placed. Below `56 - depth`, buried
                            // surfaces stay stone and switch the column's filler to stone; for
                            // example, with depth 4 that is below Y52. Between the two, filler is
                            // placed.
                            if (y >= 62)
                                result[blockIndex] = top;
                            else if (y < 56 - depth)
                            {
                                top = Blocks.AIR.defaultBlockState();
                                filler = stone;
                                result[blockIndex] = stone;
                            }
                            else
                                result[blockIndex] = filler;
                        }
                        else if (climb > 0)
                        {
                            // Once the count reaches 0, deeper stone in this run stays stone.
                            climb--;
                            result[blockIndex] = filler;
                        }
                    }
                }
            }

        // Caves are carved after surfacing, so they cut through sand and stone alike.
        NativeWastelandCaves.carve(seed, chunkX, chunkZ, result);

        return result;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                                                       StructureManager structureManager, BiomeManager biomeManager,
                                                       WorldGenRegion level, Set<Holder<Biome>> usedBiomes)
    {
        // Array Y maps straight onto chunk Y, which matches `getMinY` 0 and gen depth 256.
        BlockState[] terrain = terrain(level.getSeed(), chunk.getPos().x(), chunk.getPos().z());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 0; y < 256; y++)
                {
                    BlockState state = terrain[index(x, y, z)];
                    // Only non-air states are written.
                    if (!state.isAir())
                        chunk.setBlockState(pos.set(minX + x, y, minZ + z), state, 0);
                }

        // Heightmaps are primed after all blocks are placed so they reflect the final terrain.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG,
                Heightmap.Types.MOTION_BLOCKING, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES));
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types heightmap, LevelHeightAccessor level, RandomState randomState)
    {
        // The whole chunk is computed to answer one column. `floorDiv` plus `& 15` handle
        // negatives; for example, x = -1 gives chunk -1, local 15.
        BlockState[] column = terrain(randomState.seed(), Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        for (int y = 255; y >= 0; y--)
            if (heightmap.isOpaque().test(column[index(x & 15, y, z & 15)]))
                return y + 1;
        return 0;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState)
    {
        BlockState[] column = terrain(randomState.seed(), Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        BlockState[] result = new BlockState[256];
        for (int y = 0; y < 256; y++)
            result[y] = column[index(x & 15, y, z & 15)];
        return new NoiseColumn(0, result);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos, SamplerContext context)
    {
        info.add("Abyssal Wasteland: original AC density grid 5x33x5; sea 63; lower layer Y0..5");
    }

    @Override
    public int getGenDepth()
    {
        return 256;
    }

    @Override
    public int getSeaLevel()
    {
        // Matches the Y63 coralium fill threshold in `terrain`.
        return 63;
    }

    @Override
    public int getMinY()
    {
        return 0;
    }

    @Override
    public int getSpawnHeight(LevelHeightAccessor level)
    {
        return 70;
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level)
    {
    }
}
