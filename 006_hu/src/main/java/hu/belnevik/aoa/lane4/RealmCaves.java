/*
 * Carves tunnels into one chunk's palette-index volume in place, deterministically from the world
 * seed. carve visits every source chunk within 8 chunks on each axis (17 x 17 = 289). Each
 * source's Random depends only on the seed and its own coordinates, so it replays the same tunnels
 * for every target chunk they cross. tunnel walks those paths and hands each step to
 * carveEllipsoid, which writes only cells inside the target chunk.
 */
package hu.belnevik.aoa.lane4;

import java.util.Random;

/**
 * Cave carver working on palette-index volumes: per-chunk seeded random walks
 * carve rounded tunnels, filling them with the given lava id below Y=10.
 * In Iromine only one in seven source chunks starts caves, and ids 2 and 3
 * are carved as well.
 */
public final class RealmCaves {
	private static final int RANGE = 8;
	private static final double TAU = 2.0D * Math.PI;

	private final long seed;
	private final long xSalt;
	private final long zSalt;
	private final boolean iromine;
	private final byte lava;

	public RealmCaves(long worldSeed, boolean isIromine, byte lavaId) {
		seed = worldSeed;
		// Two salts drawn from the world seed are later multiplied by the source coordinates to
		// spread per-source seeds apart.
		Random random = new Random(worldSeed);
		xSalt = random.nextLong();
		zSalt = random.nextLong();
		iromine = isIromine;
		lava = lavaId;
	}

	public void carve(byte[] blocks, int chunkX, int chunkZ) {
		for (int x = chunkX - RANGE; x <= chunkX + RANGE; x++)
			for (int z = chunkZ - RANGE; z <= chunkZ + RANGE; z++)
				carveFrom(blocks, chunkX, chunkZ, x, z);
	}

	private void carveFrom(byte[] blocks, int chunkX, int chunkZ, int sourceX, int sourceZ) {
		// The source seed does not depend on the target chunk, so a tunnel crossing several chunks
		// follows one path and its pieces line up at chunk borders.
		Random random = new Random((sourceX * xSalt) ^ (sourceZ * zSalt) ^ seed);
		// The three nested draws push the count toward zero: if the innermost draw returns 0, the
		// next bound is 1, the next draw is 0, and the source makes no tunnels.
		int tunnels = random.nextInt(random.nextInt(random.nextInt(15) + 1) + 1);
		// In Iromine the count is drawn before the one-in-seven check, so the draw order stays the
		// same whichever way the check goes.
		if (iromine && random.nextInt(7) != 0)
			return;

		for (int origin = 0; origin < tunnels; origin++) {
			double startX = sourceX * 16.0D + random.nextInt(16);
			// The nested draw biases the start height low, toward 0..126 from a bound of 8..127.
			double startY = random.nextInt(random.nextInt(120) + 8);
			double startZ = sourceZ * 16.0D + random.nextInt(16);
			int branches = 1;

			// One origin in four first makes a drop shaft, marked by step -1, with half vertical
			// scale and size 1 to 7, and then adds up to three more branches.
			if (random.nextInt(4) == 0) {
				tunnel(blocks, chunkX, chunkZ, random.nextLong(), startX, startY, startZ,
						1F + random.nextFloat() * 6F, 0F, 0F, -1, 0, 0.5D);
				branches += random.nextInt(4);
			}

			for (int branch = 0; branch < branches; branch++) {
				float yaw = random.nextFloat() * (float) Math.PI * 2F;
				// Pitch starts within ±0.125 radians, close to level.
				float pitch = (random.nextFloat() - 0.5F) * 0.25F;
				float size = random.nextFloat() * 2F + random.nextFloat();
				if (random.nextInt(10) == 0)
					size *= random.nextFloat() * random.nextFloat() * 3F + 1F;
				tunnel(blocks, chunkX, chunkZ, random.nextLong(), startX, startY, startZ,
						size, yaw, pitch, 0, 0, 1.0D);
			}
		}
	}

	private void tunnel(byte[] blocks, int chunkX, int chunkZ, long pathSeed, double x, double y, double z,
			float size, float yaw, float pitch, int step, int length, double heightScale) {
		Random random = new Random(pathSeed);
		if (length == 0) {
			// total is 8*16-16 = 112, so a fresh tunnel lasts 112 minus a draw below 28, that is
			// 85 to 112 steps.
			int total = (RANGE << 4) - 16;
			length = total - random.nextInt(total / 4);
		}
		boolean dropShaft = step == -1;
		// A shaft starts at the middle step, where the sine term in the radius peaks at 1, and
		// returns after one pass, so it carves at most one ellipsoid of radius 1.5+size.
		if (dropShaft)
			step = length / 2;
		// The fork step falls in [length/4, 3*length/4).
		int split = random.nextInt(length / 2) + length / 4;
		boolean steep = random.nextInt(6) == 0;
		float yawRate = 0F;
		float pitchRate = 0F;
		double centerX = chunkX * 16 + 8.0D;
		double centerZ = chunkZ * 16 + 8.0D;

		for (; step < length; step++) {
			// The radius is 1.5 at both ends and 1.5+size at the middle step.
			double horizontal = 1.5D + Math.sin(Math.PI * step / length) * size;
			double vertical = horizontal * heightScale;
			double planar = Math.cos(pitch);
			x += Math.cos(yaw) * planar;
			y += Math.sin(pitch);
			z += Math.sin(yaw) * planar;
			// Pitch shrinks each step; steep tunnels, one in six, keep 0.92 of it, so they climb
			// or fall for longer.
			pitch *= steep ? 0.92F : 0.7F;
			pitch += pitchRate * 0.1F;
			yaw += yawRate * 0.1F;
			pitchRate = pitchRate * 0.9F + (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 2F;
			yawRate = yawRate * 0.75F + (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 4F;

			// A tunnel wider than 1 ends at the fork and continues as two thinner tunnels turned
			// 90 degrees to each side; they keep the same step and length, so they draw no new
			// length and are not shafts.
			if (!dropShaft && step == split && size > 1F) {
				tunnel(blocks, chunkX, chunkZ, random.nextLong(), x, y, z,
						0.5F + random.nextFloat() * 0.5F, yaw - ((float) Math.PI / 2F), pitch / 3F,
						step, length, 1.0D);
				tunnel(blocks, chunkX, chunkZ, random.nextLong(), x, y, z,
						0.5F + random.nextFloat() * 0.5F, yaw + ((float) Math.PI / 2F), pitch / 3F,
						step, length, 1.0D);
				return;
			}
			// Ordinary tunnels skip carving on about one step in four but still move.
			if (dropShaft || random.nextInt(4) != 0) {
				double outX = x - centerX;
				double outZ = z - centerZ;
				int remaining = length - step;
				double reach = size + 18F;
				// Stop once the tunnel can no longer reach this chunk
				if (outX * outX + outZ * outZ - remaining * remaining > reach * reach)
					return;
				// Carving is tried only while the centre lies within 16 plus twice the radius of
				// the chunk centre on both axes.
				if (Math.abs(outX) <= 16D + horizontal * 2D && Math.abs(outZ) <= 16D + horizontal * 2D)
					carveEllipsoid(blocks, chunkX, chunkZ, x, y, z, horizontal, vertical);
				if (dropShaft)
					return;
			}
		}
	}

	private void carveEllipsoid(byte[] blocks, int chunkX, int chunkZ, double x, double y, double z,
			double horizontal, double vertical) {
		double localX = x - chunkX * 16D;
		double localZ = z - chunkZ * 16D;
		// x and z are clipped to 0..16 exclusive; y stays above 1 and at most HEIGHT-8 = 248, and
		// since the y loop excludes its lower bound, layers 0 and 1 are never carved.
		int minimumX = Math.max(0, (int) Math.floor(localX - horizontal) - 1);
		int maximumX = Math.min(16, (int) Math.floor(localX + horizontal) + 1);
		int minimumZ = Math.max(0, (int) Math.floor(localZ - horizontal) - 1);
		int maximumZ = Math.min(16, (int) Math.floor(localZ + horizontal) + 1);
		int minimumY = Math.max(1, (int) Math.floor(y - vertical) - 1);
		int maximumY = Math.min(LaneTerrainGenerator.HEIGHT - 8, (int) Math.floor(y + vertical) + 1);

		for (int cellX = minimumX; cellX < maximumX; cellX++) {
			double normalX = (cellX + 0.5D - localX) / horizontal;
			for (int cellZ = minimumZ; cellZ < maximumZ; cellZ++) {
				double normalZ = (cellZ + 0.5D - localZ) / horizontal;
				double planar = normalX * normalX + normalZ * normalZ;
				if (planar >= 1.0D)
					continue;
				boolean foundGrass = false;
				for (int cellY = maximumY; cellY > minimumY; cellY--) {
					// Cells with normalY at or below -0.7 are skipped, which flattens the floor of
					// each ellipsoid.
					double normalY = (cellY - 0.5D - y) / vertical;
					if (normalY <= -0.7D || planar + normalY * normalY >= 1.0D)
						continue;
					int index = LaneTerrainGenerator.index(cellX, cellY, cellZ);
					byte existing = blocks[index];
					// The scan runs top down, so grass anywhere higher in this column inside the
					// ellipsoid is already recorded before lower cells are carved.
					foundGrass |= existing == 2;
					if (existing != 1 && !(iromine && (existing == 2 || existing == 3)))
						continue;
					// Only ids 1, or 2 and 3 in Iromine, reach this point; other ids are left
					// alone.
					blocks[index] = (byte) (cellY < 10 ? lava : 0);
					// y is the innermost index, so index-1 is the cell just below; with grass
					// recorded above in Iromine, a stone 1 there under an air cell at 10 or higher
					// becomes grass 2, giving the cave a grassy floor.
					if (iromine && cellY >= 10 && foundGrass && blocks[index - 1] == 1)
						blocks[index - 1] = 2;
				}
			}
		}
	}
}
