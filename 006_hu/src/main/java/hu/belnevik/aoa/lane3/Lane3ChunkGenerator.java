/*
 * Builds chunk terrain from a per-seed byte volume in which each byte indexes a block state
 * resolved once at construction, keeping recently generated volumes in a small cache. createState
 * must run before anything else: it asks the subclass for a Terrain bound to the seed and installs
 * a fresh cache, and until then every volume lookup throws. buildTerrain, getBaseHeight and
 * getBaseColumn all read the same cached volume through index, so placed blocks, base heights and
 * base columns agree. The world spans y 0 to 255, with minimum Y and sea level both at zero.
 */
package hu.belnevik.aoa.lane3;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaLegacy;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** Shared terrain volume for the private lane3 generators. */
public abstract class Lane3ChunkGenerator extends ChunkGenerator {
    /**
     * Column length of every volume; index multiplies by it, so changing it changes the byte
     * layout that every Terrain must produce.
     */
    public static final int HEIGHT = 256;
    /**
     * At most this many chunk volumes are kept per seed; the least recently accessed is dropped
     * first.
     */
    private static final int CHUNK_CACHE_LIMIT = 48;

    @FunctionalInterface
    protected interface Terrain {
        /**
         * Must return at least 16 * 16 * HEIGHT bytes laid out by index, each byte being a
         * position in the block list given to the constructor.
         */
        byte[] generate(int chunkX, int chunkZ);
    }

    /**
     * Pairs a terrain with its own cache so both are replaced together by one write when a new
     * seed arrives.
     */
    private record SeededTerrain(Terrain terrain,
        LinkedHashMap<Long, byte[]> chunks) {}

    private final BlockState[] states;
    private final int spawnHeight;
    /**
     * Volatile so generation threads see the pair published by createState.
     */
    private volatile SeededTerrain seeded;

    /**
     * Each block string becomes the state for the byte equal to its array position; a string
     * without a colon is resolved through AoaLegacy.id, and an unregistered id fails construction.
     */
    protected Lane3ChunkGenerator(BiomeSource source, int spawnHeight,
        String... blocks) {
        super(source);
        this.spawnHeight = spawnHeight;
        states = new BlockState[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            Identifier id = blocks[i].contains(":")
                ? Identifier.parse(blocks[i])
                : AoaLegacy.id(blocks[i]);
            if (!BuiltInRegistries.BLOCK.containsKey(id)) {
                throw new IllegalStateException("Missing lane3 terrain block " + id);
            }
            states[i] = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
        }
    }

    protected final BiomeSource biomes() {
        return biomeSource;
    }

    protected abstract Terrain terrainFor(long seed);

    @Override
    public ChunkGeneratorStructureState createState(
        HolderLookup<StructureSet> sets, RandomState random, long seed) {
        // The true flag makes the map access-ordered, so get moves an entry to the end and
        // pollFirstEntry in volume removes the least recently used one.
        seeded = new SeededTerrain(terrainFor(seed),
            new LinkedHashMap<>(CHUNK_CACHE_LIMIT, 0.75F, true));
        return super.createState(sets, random, seed);
    }

    private byte[] volume(int cx, int cz) {
        SeededTerrain active = seeded;
        if (active == null) {
            throw new IllegalStateException("Lane3 terrain is missing its world seed");
        }
        // cx fills the low 32 bits and cz the high 32; the mask stops a negative cx from
        // sign-extending over cz, so cx = -1, cz = 2 gives 0x00000002_FFFFFFFF.
        long key = (long) cx & 0xffff_ffffL | ((long) cz << 32);
        LinkedHashMap<Long, byte[]> chunks = active.chunks();
        synchronized (chunks) {
            byte[] cached = chunks.get(key);
            if (cached != null) {
                return cached;
            }
        }
        // Generation runs outside the lock so other chunks are not blocked; if two threads miss
        // the same key, both generate and the later put replaces the earlier array.
        byte[] generated = active.terrain().generate(cx, cz);
        synchronized (chunks) {
            chunks.put(key, generated);
            // Eviction happens right after the insert that pushes the size to 49, bringing it back
            // to 48.
            if (chunks.size() > CHUNK_CACHE_LIMIT) {
                chunks.pollFirstEntry();
            }
        }
        return generated;
    }

    /**
     * Each (x, z) column is HEIGHT contiguous bytes with y varying fastest; x = 1, y = 10, z = 2
     * gives (16 + 2) * 256 + 10 = 4618.
     */
    public static int index(int x, int y, int z) {
        return (x * 16 + z) * HEIGHT + y;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk,
        Blender blender, RandomState random, StructureManager structures,
        BiomeManager biomes, WorldGenRegion region, Set<Holder<Biome>> touched) {
        ChunkPos position = chunk.getPos();
        byte[] values = volume(position.x(), position.z());
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Clamped to both the chunk's range and the volume's 0..255 so no index falls outside the
        // column.
        int low = Math.max(0, chunk.getMinY());
        int high = Math.min(HEIGHT - 1, chunk.getMaxY());
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = low; y <= high; y++) {
                    byte id = values[index(x, y, z)];
                    // Byte 0 is never written here, so those positions keep whatever the chunk
                    // already holds.
                    if (id != 0) {
                        chunk.setBlockState(
                            at.set(position.getMinBlockX() + x, y,
                                position.getMinBlockZ() + z), states[id], 0);
                    }
                }
            }
        }
        // Primed after every block is placed so the generation heightmaps reflect the finished
        // volume.
        Heightmap.primeHeightmaps(chunk,
            Set.of(Heightmap.Types.WORLD_SURFACE_WG,
                Heightmap.Types.OCEAN_FLOOR_WG));
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types kind,
        LevelHeightAccessor level, RandomState random) {
        // floorDiv and the & 15 mask handle negative coordinates: x = -1 falls in chunk -1 at
        // local x 15.
        byte[] values = volume(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        int base = index(x & 15, 0, z & 15);
        // Scans down from the top and returns one above the first block the heightmap kind treats
        // as opaque; with none found it returns the level's minimum Y.
        for (int y = Math.min(HEIGHT - 1, level.getMaxY());
                y >= Math.max(0, level.getMinY()); y--) {
            if (kind.isOpaque().test(states[values[base + y]])) {
                return y + 1;
            }
        }
        return level.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level,
        RandomState random) {
        byte[] values = volume(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        int base = index(x & 15, 0, z & 15);
        // The column always covers all 256 heights from y 0, mapping byte 0 through states[0] like
        // any other byte.
        BlockState[] column = new BlockState[HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            column[y] = states[values[base + y]];
        }
        return new NoiseColumn(0, column);
    }

    @Override
    public void addDebugScreenInfo(List<String> lines, RandomState random,
        BlockPos position, SamplerContext sampler) {
        lines.add("AoA private lane3 terrain");
    }

    /**
     * Left empty, so no mobs are spawned during generation.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {}

    @Override
    public int getGenDepth() {
        return HEIGHT;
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
    public int getSpawnHeight(LevelHeightAccessor level) {
        return spawnHeight;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();
}
