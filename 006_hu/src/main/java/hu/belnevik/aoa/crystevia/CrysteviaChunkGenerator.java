/*
 * Generates Crystevia terrain from a per-seed CrysteviaTerrain that produces a whole chunk as a
 * byte volume, then turns those bytes into block states for chunk building, height queries and
 * column sampling. createState must run first: it installs the terrain for the world seed and
 * empties the cache, and every terrain query throws until then. Volumes are kept in a 64-entry
 * least-recently-used cache, so repeated queries for the same chunk reuse one generated volume.
 * The world is fixed to heights 0 to 255.
 */
package hu.belnevik.aoa.crystevia;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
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
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Original-only Crystevia terrain. Each chunk's air/stone/fabric/water volume
 * is generated from the world seed and kept in a small cache.
 */
public final class CrysteviaChunkGenerator extends ChunkGenerator {
    /**
     * Only the biome source and the stone and fabric states are serialized; the terrain and cache
     * are rebuilt from the seed in createState.
     */
    public static final MapCodec<CrysteviaChunkGenerator> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source")
                            .forGetter(generator -> generator.biomeSource),
                    BlockState.CODEC.fieldOf("stone").forGetter(
                            generator -> generator.stone),
                    BlockState.CODEC.fieldOf("fabric").forGetter(
                            generator -> generator.fabric))
                    .apply(instance, CrysteviaChunkGenerator::new));

    private final BlockState stone;
    private final BlockState fabric;
    /**
     * Volatile so a thread reading it after createState sees the new terrain; volume reads it once
     * into a local, so a single call uses one terrain throughout.
     */
    private volatile CrysteviaTerrain terrain;
    /**
     * Access-ordered, with removeEldestEntry capping it at 64 volumes of 65,536 bytes each; a get
     * counts as a use, so recently read chunks stay longest.
     */
    private final Map<Long, byte[]> cache = Collections.synchronizedMap(
            new LinkedHashMap<Long, byte[]>(64, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(final Map.Entry<Long, byte[]> eldest) {
                    return size() > 64;
                }
            });

    public CrysteviaChunkGenerator(final BiomeSource source, final BlockState stone,
                                   final BlockState fabric) {
        super(source);
        this.stone = Objects.requireNonNull(stone);
        this.fabric = Objects.requireNonNull(fabric);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public ChunkGeneratorStructureState createState(
            final HolderLookup<StructureSet> structures, final RandomState randomState,
            final long seed) {
        synchronized (this) {
            terrain = new CrysteviaTerrain(seed);
            // Clearing here drops volumes generated for a previous seed along with the old
            // terrain.
            cache.clear();
        }
        return super.createState(structures, randomState, seed);
    }

    private byte[] volume(final int chunkX, final int chunkZ) {
        CrysteviaTerrain current = terrain;
        if (current == null) {
            throw new IllegalStateException(
                    "Original Crystevia world seed is not initialized");
        }
        // Packs chunkX into the low 32 bits and chunkZ into the high 32 bits; the mask stops a
        // negative X from sign-extending over Z. Example: chunkX = -1, chunkZ = 2 gives
        // 0x00000002FFFFFFFF.
        long key = (long) chunkX & 0xFFFF_FFFFL | ((long) chunkZ << 32);
        byte[] result = cache.get(key);
        if (result == null) {
            result = current.generate(chunkX, chunkZ);
            cache.put(key, result);
        }
        return result;
    }

    /**
     * Byte codes map 0 to air, 1 to the configured stone, 2 to fabric and 3 to water; any other
     * byte throws.
     */
    private BlockState state(final byte code) {
        return switch (code) {
            case 0 -> Blocks.AIR.defaultBlockState();
            case 1 -> stone;
            case 2 -> fabric;
            case 3 -> Blocks.WATER.defaultBlockState();
            default -> throw new IllegalArgumentException("Invalid original Crystevia palette byte");
        };
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(
            final ChunkAccess chunk, final Blender blender,
            final RandomState randomState, final StructureManager structureManager,
            final BiomeManager biomeManager, final WorldGenRegion region,
            final Set<Holder<Biome>> requestedBiomes) {
        ChunkPos origin = chunk.getPos();
        byte[] data = volume(origin.x(), origin.z());
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; ++x) {
            for (int z = 0; z < 16; ++z) {
                // Y is clamped to both the chunk's own range and the 0 to 255 volume, so parts of
                // a chunk below 0 or above 255 are left untouched.
                for (int y = Math.max(0, chunk.getMinY());
                     y < Math.min(256, chunk.getMaxY() + 1); ++y) {
                    // Each (x, z) column holds 256 consecutive bytes, so local x = 2, z = 3, y =
                    // 64 sits at (2 * 16 + 3) * 256 + 64 = 9024.
                    byte code = data[(x * 16 + z) * 256 + y];
                    // Air bytes are skipped, leaving whatever state the chunk already holds at
                    // that position.
                    if (code == 0) {
                        continue;
                    }
                    chunk.setBlockState(position.set(
                            origin.getMinBlockX() + x, y,
                            origin.getMinBlockZ() + z), state(code), 0);
                }
            }
        }
        // Heightmaps are primed after all blocks are written, so they reflect the finished
        // terrain.
        Heightmap.primeHeightmaps(chunk, Set.of(
                Heightmap.Types.WORLD_SURFACE_WG,
                Heightmap.Types.OCEAN_FLOOR_WG));
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Empty, so this generator spawns no mobs while chunks are generated.
     */
    @Override
    public void spawnOriginalMobs(final WorldGenRegion region) {}

    @Override
    public int getGenDepth() {
        return 256;
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public int getSeaLevel() {
        return 0;
    }

    @Override
    public int getSpawnHeight(final LevelHeightAccessor level) {
        return 64;
    }

    @Override
    public int getBaseHeight(final int x, final int z, final Heightmap.Types types,
                             final LevelHeightAccessor level, final RandomState state) {
        // floorDiv and the & 15 masks keep negative coordinates correct: block x = -1 reads chunk
        // -1 at local column 15.
        byte[] data = volume(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        int column = ((x & 15) * 16 + (z & 15)) * 256;
        // Scans from the top down and returns one above the first block this heightmap type counts
        // as opaque; stone at y 63 with air above gives 64. A column with no such block returns
        // the level's minimum Y.
        for (int y = Math.min(255, level.getMaxY());
             y >= Math.max(0, level.getMinY()); --y) {
            if (types.isOpaque().test(state(data[column + y]))) {
                return y + 1;
            }
        }
        return level.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(final int x, final int z,
                                     final LevelHeightAccessor level,
                                     final RandomState state) {
        byte[] data = volume(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        BlockState[] states = new BlockState[256];
        int column = ((x & 15) * 16 + (z & 15)) * 256;
        for (int y = 0; y < 256; ++y) {
            states[y] = state(data[column + y]);
        }
        // The column always starts at y 0 and holds 256 states, whatever the level's own height
        // range.
        return new NoiseColumn(0, states);
    }

    @Override
    public void addDebugScreenInfo(final List<String> lines, final RandomState state,
                                   final BlockPos pos,
                                   final SamplerContext context) {
        lines.add("AoA Crystevia: original density/surface rules, native26noise; old numerical seed parity=false");
    }
}
