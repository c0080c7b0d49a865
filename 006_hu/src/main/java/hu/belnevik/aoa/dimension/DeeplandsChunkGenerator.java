/*
 * Fills chunks from byte volumes produced by DeeplandsTerrain rather than from Minecraft's noise
 * router. createState builds a fresh terrain generator for the world seed, and volume caches the
 * 64 most recently used chunk volumes. buildTerrain, getBaseHeight and getBaseColumn all decode
 * the same 16×16×256 layout through state. createState must run before any of them, otherwise
 * volume throws. Byte 0 maps to air, 1 to the configured stone state and 2 to the configured
 * fabric state, all confined to y 0 to 255.
 */
package hu.belnevik.aoa.dimension;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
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
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class DeeplandsChunkGenerator extends ChunkGenerator {
    public static final MapCodec<DeeplandsChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource),
                    BlockState.CODEC.fieldOf("stone").forGetter(g -> g.stone),
                    BlockState.CODEC.fieldOf("fabric").forGetter(g -> g.fabric))
            .apply(i, DeeplandsChunkGenerator::new));
    private final BlockState stone;
    private final BlockState fabric;
    /**
     * Read only by the debug screen; generation reads terrain.
     */
    private volatile long seed;
    private volatile DeeplandsTerrain terrain;
    /**
     * Access-ordered LinkedHashMap that drops its least recently used volume once a 65th is added,
     * wrapped so concurrent chunk workers can share it.
     */
    private final Map<Long, byte[]> cache = Collections.synchronizedMap(
            new LinkedHashMap<Long, byte[]>(64, 0.75F, true) {
                protected boolean removeEldestEntry(Map.Entry<Long, byte[]> eldest) {
                    return size() > 64;
                }
            });

    public DeeplandsChunkGenerator(BiomeSource source, BlockState stone, BlockState fabric) {
        super(source); this.stone = stone; this.fabric = fabric;
    }
    protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    @Override
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> sets,
            RandomState random, long seed) {
        // Seed, terrain and cache change together under the lock so volumes from a previous seed
        // are never served for the new one.
        synchronized (this) {
            this.seed = seed; terrain = new DeeplandsTerrain(seed); cache.clear();
        }
        return super.createState(sets, random, seed);
    }

    private byte[] volume(int x, int z) {
        // Reads the volatile field once so a concurrent createState cannot swap generators in the
        // middle of this call.
        var terrains = terrain;
        if (terrains == null) {
            throw new IllegalStateException("Deeplands world seed not initialized");
        }
        // Packs x into the low 32 bits, masked so a negative x does not sign-extend over z, and z
        // into the high 32 bits; x = -1, z = 1 gives 0x1_FFFF_FFFF.
        long key = (x & 0xffff_ffffL) | (((long)z) << 32);
        var out = cache.get(key);
        // The get and put are separate synchronized calls, so two threads missing the same chunk
        // may both generate it.
        if (out == null) {
            out = terrains.generate(x, z);
            cache.put(key, out);
        }
        return out;
    }

    private BlockState state(byte value) {
        return switch (value) {
            case 0 -> Blocks.AIR.defaultBlockState();
            case 1 -> stone;
            case 2 -> fabric;
            default -> throw new IllegalArgumentException("Invalid Deeplands volume byte");
        };
    }

    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk,
            Blender blender, RandomState random, StructureManager structures,
            BiomeManager biomes, WorldGenRegion region, Set<Holder<Biome>> selected) {
        var pos = chunk.getPos(); var bytes = volume(pos.x(), pos.z());
        var edit = new BlockPos.MutableBlockPos(); int ox = pos.getMinBlockX(), oz = pos.getMinBlockZ();
        // Copies the volume clipped to both the chunk's height range and 0 to 255; for x = 1, z =
        // 2, y = 10 the byte index is (1 * 16 + 2) * 256 + 10 = 4618.
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
            for (int y = Math.max(0, chunk.getMinY()); y < Math.min(256, chunk.getMaxY() + 1); y++)
                if (bytes[(x * 16 + z) * 256 + y] != 0) {
                    // Zero bytes are skipped, so air entries leave the chunk's existing states
                    // untouched.
                    chunk.setBlockState(edit.set(ox + x, y, oz + z), state(bytes[(x * 16 + z) * 256 + y]), 0);
                }
        // The worldgen heightmaps are primed here because blocks were written straight into the
        // chunk.
        Heightmap.primeHeightmaps(chunk, Set.of(Heightmap.Types.WORLD_SURFACE_WG,
                Heightmap.Types.OCEAN_FLOOR_WG));
        return CompletableFuture.completedFuture(chunk);
    }
    public void spawnOriginalMobs(WorldGenRegion region) {}
    public int getGenDepth() { return 256; }
    public int getMinY() { return 0; }
    /**
     * Same value as waterLevel in DeeplandsTerrain.
     */
    public int getSeaLevel() { return 4; }
    public int getSpawnHeight(LevelHeightAccessor level) { return 21; }
    /**
     * floorDiv and & 15 keep negative coordinates in the right chunk: block x = -1 maps to chunk
     * -1, local column 15.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types types, LevelHeightAccessor level, RandomState random) {
        var bytes = volume(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        int base = ((x & 15) * 16 + (z & 15)) * 256;
        // Scans downward for the first state passing the heightmap's opacity test and returns the
        // y just above it; a column with none returns the level's minimum y.
        for (int y = Math.min(255, level.getMaxY()); y >= Math.max(0, level.getMinY()); y--)
            if (types.isOpaque().test(state(bytes[base + y]))) return y + 1;
        return level.getMinY();
    }
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        var bytes = volume(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        // The column always spans y 0 to 255, whatever the level's height range.
        var states = new BlockState[256]; int base = ((x & 15) * 16 + (z & 15)) * 256;
        for (int y = 0; y < 256; y++) states[y] = state(bytes[base + y]);
        return new NoiseColumn(0, states);
    }
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos, SamplerContext context) {
        info.add("AoA Deeplands: original density kernel / native26 noise; seed=" + seed);
    }
}
