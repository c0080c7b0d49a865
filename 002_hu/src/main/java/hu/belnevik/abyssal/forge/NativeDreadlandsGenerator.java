/*
 * Generates Dreadlands chunks from a fixed single biome by building a full 16×256×16 block array
 * per chunk in memory, then copying it into the chunk. The array is built in passes over the same
 * array: noise density picks stone, abyssalnite fill or air, then a top-down surface pass, a fixed
 * floor band below y 6, cave carving, and lava filling. Noise objects are cached per world seed.
 * Height queries and column queries rebuild the same array for the chunk that holds the column, so
 * they agree with the placed terrain.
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

public final class NativeDreadlandsGenerator extends ChunkGenerator
{
    /**
     * Only the biome is serialized; the biome source is rebuilt from it in the constructor.
     */
    public static final MapCodec<NativeDreadlandsGenerator> CODEC = Biome.CODEC.fieldOf("biome")
        .xmap(NativeDreadlandsGenerator::new, NativeDreadlandsGenerator::biome);
    private final Holder<Biome> biome;
    /**
     * One noise instance per world seed, created on first use and shared by all later calls; the
     * concurrent map lets worker threads generate chunks at the same time.
     */
    private final ConcurrentHashMap<Long, NativeWastelandNoise> noises = new ConcurrentHashMap<>();

    public NativeDreadlandsGenerator(Holder<Biome> biome)
    {
        super(new FixedBiomeSource(biome));
        this.biome = biome;
    }

    public Holder<Biome> biome()
    {
        return this.biome;
    }

    @Override
    protected MapCodec<NativeDreadlandsGenerator> codec()
    {
        return CODEC;
    }

    /**
     * Flattens local coordinates with y varying fastest, then z, then x. Example: x=1, z=2, y=3
     * gives (16+2)*256+3 = 4611; the largest, x=z=15 and y=255, gives 65535, which is why the
     * arrays hold 65536 entries.
     */
    public static int index(int x, int y, int z)
    {
        return (x * 16 + z) * 256 + y;
    }

    public BlockState[] terrain(long seed, int chunkX, int chunkZ)
    {
        NativeWastelandNoise noise = this.noises.computeIfAbsent(seed, NativeWastelandNoise::new);
        double[] density = noise.density(chunkX, chunkZ);
        BlockState[] blocks = new BlockState[65536];
        // Starts every cell as air so later passes only need to write solid blocks.
        Arrays.fill(blocks, Blocks.AIR.defaultBlockState());
        BlockState stone = NativeDreadlands.STONE.get().defaultBlockState();
        BlockState abyssalnite = NativeDreadlands.ABYSSALNITE_STONE.get().defaultBlockState();
        for (int x = 0; x < 16; ++x)
        {
            for (int z = 0; z < 16; ++z)
            {
                for (int y = 0; y < 256; ++y)
                {
                    // Positive density makes stone. Empty cells below y 63, the sea level, get
                    // abyssalnite stone instead of water, so the low ground is solid.
                    if (NativeWastelandNoise.sample(density, x, y, z) > 0.0D)
                    {
                        blocks[index(x, y, z)] = stone;
                    }
                    else if (y < 63)
                    {
                        blocks[index(x, y, z)] = abyssalnite;
                    }
                }
            }
        }
        // This random is seeded only from the chunk coordinates, so a given chunk position gets
        // the same surface jitter in every world.
        Random random = new Random(chunkX * 341873128712L + chunkZ * 132897987541L);
        for (int x = 0; x < 16; ++x)
        {
            for (int z = 0; z < 16; ++z)
            {
                // salt counts how many filler blocks are still to be placed below the current
                // surface; -1 means no surface has been met yet in this run of solid blocks.
                int salt = -1;
                // Layer depth is the surface noise divided by 3, plus 3, plus up to 0.25 of
                // jitter, truncated toward zero. Example: a surface value of 3.0 and jitter 0.1
                // give 1 + 3 + 0.1 = 4.1, so 4.
                int dirt = (int)(noise.surface(chunkX * 16 + x, chunkZ * 16 + z) / 3.0D + 3.0D + random.nextDouble() * 0.25D);
                BlockState top = stone;
                BlockState filler = stone;
                for (int y = 255; y >= 0; --y)
                {
                    int location = index(x, y, z);
                    // The bottom six layers are always overwritten before the surface logic sees
                    // them. Bedrock sits at y 0 and a darkstone cobble ceiling at y 5. Between
                    // them is open air with brick pillars where both local x and z leave remainder
                    // 2 when divided by 4, chiseled at y 3.
                    if (y < 6)
                    {
                        blocks[location] = y == 0
                            ? Blocks.BEDROCK.defaultBlockState()
                            : (y == 5
                                ? NativeAbyssalPort.DARKSTONE_COBBLE.get().defaultBlockState()
                                : ((x % 4 == 2 && z % 4 == 2)
                                    ? (y == 3 ? NativeWasteland.CHISELED_BRICK.get() : NativeWasteland.DARK_BRICK.get()).defaultBlockState()
                                    : Blocks.AIR.defaultBlockState()));
                        continue;
                    }
                    if (blocks[location].isAir())
                    {
                        // An air cell ends the current solid run, so the next solid block below is
                        // treated as a fresh surface.
                        salt = -1;
                    }
                    else if (blocks[location].is(stone.getBlock()))
                    {
                        if (salt == -1)
                        {
                            if (dirt <= 0)
                            {
                                top = Blocks.AIR.defaultBlockState();
                                filler = stone;
                            }
                            else if (y >= 59 && y <= 64)
                            {
                                top = stone;
                                filler = stone;
                            }
                            // Starts the countdown of filler layers for this surface; later stone
                            // blocks in the run take filler until it reaches zero.
                            salt = dirt;
                            // Surfaces at y 62 or above take the top state. Those deeper than 56
                            // minus the depth become plain stone and clear the top state.
                            if (y >= 62)
                            {
                                blocks[location] = top;
                            }
                            else if (y < 56 - dirt)
                            {
                                blocks[location] = filler = stone;
                                top = Blocks.AIR.defaultBlockState();
                            }
                            else
                            {
                                blocks[location] = filler;
                            }
                        }
                        else if (salt > 0)
                        {
                            blocks[location] = filler;
                            --salt;
                        }
                    }
                }
            }
        }
        // Caves are carved after surfacing, so their walls keep the surfaced blocks, and before
        // the lava pass, so carved space low down floods.
        NativeDreadlandsCaves.carve(seed, chunkX, chunkZ, blocks);
        for (int x = 0; x < 16; ++x)
        {
            for (int z = 0; z < 16; ++z)
            {
                // Every air cell from y 6 through 31 becomes lava, whether it came from density or
                // carving. The air gaps of the floor band below y 6 are not touched.
                for (int y = 6; y < 32; ++y)
                {
                    if (blocks[index(x, y, z)].isAir())
                    {
                        blocks[index(x, y, z)] = Blocks.LAVA.defaultBlockState();
                    }
                }
            }
        }
        return blocks;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState random, StructureManager structures, BiomeManager biomes, WorldGenRegion level, Set<Holder<Biome>> marked)
    {
        BlockState[] blocks = this.terrain(level.getSeed(), chunk.getPos().x(), chunk.getPos().z());
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        int baseX = chunk.getPos().getMinBlockX();
        int baseZ = chunk.getPos().getMinBlockZ();
        for (int x = 0; x < 16; ++x)
        {
            for (int z = 0; z < 16; ++z)
            {
                for (int y = 0; y < 256; ++y)
                {
                    BlockState block = blocks[index(x, y, z)];
                    // Air cells are skipped, so they leave whatever the chunk already holds at
                    // that position. Passing 0 as flags writes with no neighbour or client updates
                    // during generation.
                    if (!block.isAir())
                    {
                        chunk.setBlockState(position.set(baseX + x, y, baseZ + z), block, 0);
                    }
                }
            }
        }
        // Heightmaps are primed only after all blocks are written so they see the final column
        // contents.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(
            Heightmap.Types.WORLD_SURFACE_WG,
            Heightmap.Types.OCEAN_FLOOR_WG,
            Heightmap.Types.MOTION_BLOCKING,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
        ));
        // The work runs on the calling thread, so the returned future is already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random)
    {
        // floorDiv keeps negative coordinates in the right chunk, and the & 15 mask gives the
        // local index. Example: x = -1 falls in chunk -1 with local x 15.
        BlockState[] blocks = this.terrain(random.seed(), Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        for (int y = 255; y >= 0; --y)
        {
            // Scans down from the top and returns one above the first block the heightmap type
            // treats as opaque, or 0 for a column with none.
            if (type.isOpaque().test(blocks[index(x & 15, y, z & 15)]))
            {
                return y + 1;
            }
        }
        return 0;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random)
    {
        BlockState[] blocks = this.terrain(random.seed(), Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        BlockState[] column = new BlockState[256];
        for (int y = 0; y < 256; ++y)
        {
            column[y] = blocks[index(x & 15, y, z & 15)];
        }
        // The column starts at y 0, matching getMinY and the 256-layer array.
        return new NoiseColumn(0, column);
    }

    @Override
    public int getGenDepth()
    {
        return 256;
    }

    @Override
    public int getSeaLevel()
    {
        // Matches the y < 63 threshold used for abyssalnite fill in terrain.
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
    public void spawnOriginalMobs(WorldGenRegion region)
    {
    }

    @Override
    @SuppressWarnings("deprecation")
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos position, SamplerContext sampler)
    {
        // Prints one fixed summary of the layer ranges, whatever the position.
        info.add("Dreadlands plains: original AC density grid5x33x5; solidAbyssalnite below63; lava6..31; lower maze0..5");
    }
}
