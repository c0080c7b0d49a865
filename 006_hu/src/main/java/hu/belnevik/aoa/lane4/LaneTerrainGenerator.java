/*
 * Fills chunks by copying per-chunk byte volumes of palette indices into them and answers height
 * and column queries from the same volumes. createState has to run first: it asks the subclass for
 * a seed-bound recipe and clears the cache, and until then chunkVolume throws. buildTerrain,
 * getBaseHeight and getBaseColumn all go through chunkVolume, which shares one access-ordered map
 * guarded by its own monitor and generates missing volumes outside that lock. Volumes span y 0 to
 * 255 regardless of the level's own height range.
 */
package hu.belnevik.aoa.lane4;

import java.util.LinkedHashMap;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Chunk generator for realms built from seeded 16x256x16 palette-index
 * volumes. Volumes are generated per chunk, kept in a small LRU cache, and
 * copied into chunks by buildTerrain.
 */
public abstract class LaneTerrainGenerator extends ChunkGenerator {
	/**
	 * Each volume holds 16 * 16 * 256 = 65536 bytes.
	 */
	public static final int HEIGHT = 256;

	private static final int CACHE_SIZE = 64;

	/** Seed-bound recipe producing [x][z][y] palette-index volumes. */
	@FunctionalInterface
	protected interface SeededVolume {
		byte[] generate(int chunkX, int chunkZ);
	}

	private final BlockState[] palette;
	/**
	 * With access order set to true, every get moves its entry to the end, so pollFirstEntry drops
	 * the least recently used chunk.
	 */
	private final LinkedHashMap<Long, byte[]> cache = new LinkedHashMap<>(CACHE_SIZE, 0.75F, true);
	/**
	 * Null until createState runs, and replaced on every later createState call.
	 */
	private volatile SeededVolume volume;

	protected LaneTerrainGenerator(BiomeSource biomeSource, BlockState... palette) {
		super(biomeSource);
		// The palette is cloned so that changes to the caller's array never alter the blocks; a
		// volume byte i selects palette[i].
		this.palette = palette.clone();
	}

	protected final BlockState paletteState(int id) {
		return palette[id];
	}

	/** Builds the volume recipe for the world's seed. */
	protected abstract SeededVolume seed(long worldSeed);

	/** 16x256x16 palette-index volume is laid out [x][z][y]. */
	public static int index(int x, int y, int z) {
		// x and z are masked to 0..15, so world coordinates can be passed directly; y is not
		// masked and must lie in 0..255. Example: x=1, z=2, y=64 gives (16+2)*256+64 = 4672, and
		// x=-1 maps to column 15, matching floorDiv's chunk.
		return ((x & 15) * 16 + (z & 15)) * HEIGHT + y;
	}

	@Override
	public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets, RandomState randomState, long seed) {
		synchronized (cache) {
			// The recipe swap and the cache clear happen under one lock, so no volume from an
			// earlier seed can remain.
			volume = seed(seed);
			cache.clear();
		}
		return super.createState(structureSets, randomState, seed);
	}

	/** Returns the cached volume of a chunk, generating it with the current recipe if missing. */
	private byte[] chunkVolume(int chunkX, int chunkZ) {
		// chunkZ fills the high 32 bits and chunkX the low 32; the mask stops a negative x from
		// sign-extending into z, so chunkX=-1, chunkZ=2 gives 0x00000002FFFFFFFF.
		long key = ((long) chunkZ << 32) | (chunkX & 0xFFFFFFFFL);
		SeededVolume recipe;
		synchronized (cache) {
			byte[] cached = cache.get(key);
			if (cached != null)
				return cached;
			// The recipe is read under the lock but used outside it, so other threads keep hitting
			// the cache while a volume is generated; two threads can generate the same chunk, and
			// the later put replaces the earlier one.
			recipe = volume;
		}
		if (recipe == null)
			throw new IllegalStateException("AoA realm terrain queried before seed initialization");
		byte[] generated = recipe.generate(chunkX, chunkZ);
		synchronized (cache) {
			// Only cache if the seed did not change while generating
			if (volume == recipe) {
				cache.put(key, generated);
				// Evicting right after the put holds the cache at no more than 64 volumes.
				if (cache.size() > CACHE_SIZE)
					cache.pollFirstEntry();
			}
		}
		// The array is shared with the cache, so every caller here only reads it.
		return generated;
	}

	@Override
	public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState, StructureManager structureManager, BiomeManager biomeManager, WorldGenRegion region, Set<Holder<Biome>> biomes) {
		ChunkPos pos = chunk.getPos();
		byte[] terrain = chunkVolume(pos.x(), pos.z());
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int x = 0; x < 16; x++)
			for (int z = 0; z < 16; z++)
				for (int y = Math.max(0, chunk.getMinY()); y <= Math.min(HEIGHT - 1, chunk.getMaxY()); y++) {
					int id = terrain[index(x, y, z)];
					// Index 0 is skipped, leaving the chunk's existing state in those cells; the
					// other states are set with flags 0.
					if (id != 0)
						chunk.setBlockState(cursor.set(pos.getMinBlockX() + x, y, pos.getMinBlockZ() + z), palette[id], 0);
				}
		// The worldgen heightmaps are primed once, after every block is placed.
		Heightmap.primeHeightmaps(chunk, Set.of(Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG));
		return CompletableFuture.completedFuture(chunk);
	}

	@Override
	public int getBaseHeight(int x, int z, Heightmap.Types heightmap, LevelHeightAccessor level, RandomState randomState) {
		byte[] terrain = chunkVolume(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
		// Scanning down from the top, the first block the heightmap type treats as opaque gives
		// y+1, so a top opaque block at 63 returns 64; unlike buildTerrain, index 0 is looked up
		// here as palette[0].
		for (int y = Math.min(HEIGHT - 1, level.getMaxY()); y >= Math.max(0, level.getMinY()); y--)
			if (heightmap.isOpaque().test(palette[terrain[index(x, y, z)]]))
				return y + 1;
		return level.getMinY();
	}

	@Override
	public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
		byte[] terrain = chunkVolume(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
		BlockState[] column = new BlockState[HEIGHT];
		for (int y = 0; y < HEIGHT; y++)
			column[y] = palette[terrain[index(x, y, z)]];
		// The column starts at y 0 and holds 256 states, matching getMinY and getGenDepth.
		return new NoiseColumn(0, column);
	}

	@Override
	public int getGenDepth() {
		return HEIGHT;
	}

	@Override
	public int getMinY() {
		return 0;
	}

	@Override
	public void spawnOriginalMobs(WorldGenRegion region) {
	}
}
