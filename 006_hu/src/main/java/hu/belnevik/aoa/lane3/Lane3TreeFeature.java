/*
 * Places trees during world generation so that each tree is written whole or not at all. place
 * runs only when the level is a WorldGenRegion, the generator and dimension match, and
 * StructureAuthority reports complete. It then tries a fixed number of surface spots on the soil
 * block. For each spot, a subclass's select stages blocks into a Cells buffer, and commit writes
 * them only if nothing was clipped and no abyssal conflict overlaps them.
 */
package hu.belnevik.aoa.lane3;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.structureauthority.StructureAuthority;

import java.util.LinkedHashMap;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public abstract class Lane3TreeFeature implements Feature {
	private final String realm;
	private final String soil;
	private final int attempts;
	private final int offset;
	private final int maxRadius;

	protected Lane3TreeFeature(String realm, String soil, int attempts, int offset, int maxRadius) {
		this.realm = realm;
		this.soil = soil;
		this.attempts = attempts;
		this.offset = offset;
		this.maxRadius = maxRadius;
	}

	@Override
	public final boolean place(WorldGenLevel generatorLimitedRegion, ChunkGenerator generator, RandomSource random, BlockPos origin) {
		if (!(generatorLimitedRegion instanceof WorldGenRegion region)
				|| !belongsTo(generator)
				|| !generatorLimitedRegion.getLevel().dimension().identifier().equals(AoaLegacy.id(realm))
				|| !StructureAuthority.current(generatorLimitedRegion.getLevel()).complete()) {
			return false;
		}
		int chunkX = Math.floorDiv(origin.getX(), 16);
		int chunkZ = Math.floorDiv(origin.getZ(), 16);
		// Seeded only from the world seed and chunk coordinates, so a chunk always tries the same
		// spots in the same order, whatever random the caller passes. Both nextLong values are
		// forced odd by /2*2+1.
		Random local = new Random(generatorLimitedRegion.getSeed());
		local.setSeed(chunkX * (local.nextLong() / 2L * 2L + 1L)
				+ chunkZ * (local.nextLong() / 2L * 2L + 1L) ^ generatorLimitedRegion.getSeed());

		Block soilBlock = state(soil).getBlock();
		boolean placed = false;
		for (int attempt = 0; attempt < attempts; attempt++) {
			// Both nextInt calls run before any skip, so every attempt uses the same draws. The
			// spot lies 1+offset to 16+offset past the chunk's west edge, so with offset 0 it can
			// reach one block into the next chunk; the write-zone probe at y 64 drops such spots.
			int x = chunkX * 16 + 1 + offset + local.nextInt(16);
			int z = chunkZ * 16 + 1 + offset + local.nextInt(16);
			if (!region.isWithinWriteZone(new BlockPos(x, 64, z))) {
				continue;
			}
			BlockPos pos = new BlockPos(x, region.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
			if (!fresh(region, pos.below()) || !generatorLimitedRegion.getBlockState(pos.below()).is(soilBlock)) {
				continue;
			}
			Cells cells = new Cells(region, pos, maxRadius);
			select(cells, local, pos);
			placed |= cells.commit();
		}
		return placed;
	}

	protected abstract boolean belongsTo(ChunkGenerator generator);

	protected abstract void select(Cells cells, Random random, BlockPos origin);

	protected static BlockState state(String name) {
		Identifier id = AoaLegacy.id(name);
		if (!BuiltInRegistries.BLOCK.containsKey(id)) {
			throw new IllegalStateException("Missing original tree block " + id);
		}
		return BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
	}

	/**
	 * A position is writable only inside build height and the write zone, when ensureCanWrite
	 * accepts it, and when its chunk has not reached LEVELCHUNK status.
	 */
	private static boolean fresh(WorldGenRegion region, BlockPos pos) {
		return !region.isOutsideBuildHeight(pos)
				&& region.isWithinWriteZone(pos)
				&& region.ensureCanWrite(pos)
				&& region.getChunk(pos).getPersistedStatus().getChunkType() != ChunkType.LEVELCHUNK;
	}

	/**
	 * Each put is checked against a square of half-width radius around origin, with no height
	 * limit. One put out of range or not writable marks the tree clipped, and commit then drops
	 * all of it.
	 */
	protected static final class Cells {
		private final WorldGenRegion region;
		private final BlockPos origin;
		private final int radius;
		private final LinkedHashMap<BlockPos, BlockState> states = new LinkedHashMap<>();
		private boolean clipped;

		private Cells(WorldGenRegion region, BlockPos origin, int radius) {
			this.region = region;
			this.origin = origin;
			this.radius = radius;
		}

		public boolean safeHeight(int maximum) {
			return origin.getY() >= 1 && origin.getY() + maximum < 256;
		}

		public void put(BlockPos pos, BlockState state) {
			if (Math.abs(pos.getX() - origin.getX()) > radius
					|| Math.abs(pos.getZ() - origin.getZ()) > radius
					|| !fresh(region, pos)) {
				clipped = true;
				return;
			}
			// Reading the staged block first makes later puts judge against the tree itself:
			// staged leaves can be overwritten. A rejected put is skipped quietly and does not
			// clip the tree.
			BlockState old = states.get(pos);
			if (old == null) {
				old = region.getBlockState(pos);
			}
			if (!old.hasBlockEntity()
					&& old.getFluidState().isEmpty()
					&& (old.isAir() || old.canBeReplaced() || old.is(BlockTags.LEAVES))) {
				states.put(pos.immutable(), state);
			}
		}

		/**
		 * Writes all staged blocks or none; the bounding box of the staged keys goes to the
		 * conflict check. orElseThrow cannot fire because the empty case has already returned.
		 */
		private boolean commit() {
			if (clipped || states.isEmpty()) {
				return false;
			}
			BoundingBox box = BoundingBox.encapsulatingPositions(states.keySet()).orElseThrow();
			if (StructureAuthority.abyssalFeatureConflict(region, box)) {
				return false;
			}
			for (var entry : states.entrySet()) {
				region.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS);
			}
			return true;
		}
	}
}
