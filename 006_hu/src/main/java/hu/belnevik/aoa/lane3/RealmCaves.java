/*
 * Carves branching tunnels into one chunk's block array, using SurfaceRealmTerrain's byte codes.
 * carve replays the tunnels of every chunk within 8 of the target from a Random seeded by that
 * chunk's coordinates and the world seed. As a result, a tunnel crossing a border carves the same
 * shape on both sides. tunnel walks each path, and carveStep hollows an ellipsoid at each step
 * that overlaps the target chunk. creeponia widens tunnels and changes what is carved and what
 * fills low cells.
 */
package hu.belnevik.aoa.lane3;

import java.util.Random;

import net.minecraft.util.Mth;

final class RealmCaves {
	private static final int RANGE = 8;
	private static final double PI = 3.141592653589793D;

	private final long seed;
	private final long seedX;
	private final long seedZ;
	private final boolean creeponia;

	RealmCaves(long seed, boolean creeponia) {
		this.seed = seed;
		Random rng = new Random(seed);
		this.seedX = rng.nextLong();
		this.seedZ = rng.nextLong();
		this.creeponia = creeponia;
	}

	void carve(byte[] blocks, int chunkX, int chunkZ) {
		for (int cx = chunkX - RANGE; cx <= chunkX + RANGE; ++cx) {
			for (int cz = chunkZ - RANGE; cz <= chunkZ + RANGE; ++cz) {
				Random rng = new Random(cx * seedX ^ cz * seedZ ^ seed);
				// Drawn before the 1-in-7 check, so the draw sequence is the same either way. The
				// nested draws give 0 to 14 clusters, weighted toward 0; an innermost 0 forces 0.
				int clusters = rng.nextInt(rng.nextInt(rng.nextInt(15) + 1) + 1);
				if (rng.nextInt(7) != 0) {
					continue;
				}
				for (int cluster = 0; cluster < clusters; ++cluster) {
					double worldX = cx * 16 + rng.nextInt(16);
					double worldY = rng.nextInt(rng.nextInt(120) + 8);
					double worldZ = cz * 16 + rng.nextInt(16);
					int segments = 1;
					if (rng.nextInt(4) == 0) {
						// step -1 makes a connector: it starts halfway along its path, has half
						// height, and stops after its first carve.
						tunnel(blocks, chunkX, chunkZ, rng.nextLong(), worldX, worldY, worldZ,
								1.0F + rng.nextFloat() * 6.0F, 0.0F, 0.0F, -1, 0, 0.5D);
						segments += rng.nextInt(4);
					}
					for (int segment = 0; segment < segments; ++segment) {
						float yaw = rng.nextFloat() * Mth.TWO_PI;
						float pitch = (rng.nextFloat() - 0.5F) * 2.0F / 8.0F;
						float width = rng.nextFloat() * 2.0F + rng.nextFloat();
						if (rng.nextInt(10) == 0) {
							width *= rng.nextFloat() * rng.nextFloat() * 3.0F + 1.0F;
						}
						tunnel(blocks, chunkX, chunkZ, rng.nextLong(), worldX, worldY, worldZ, width, yaw, pitch, 0, 0, 1.0D);
					}
				}
			}
		}
	}

	private void tunnel(byte[] blocks, int chunkX, int chunkZ, long randomSeed, double startX, double startY, double startZ,
			float width, float yaw, float pitch, int step, int steps, double centerOffset) {
		Random random = new Random(randomSeed);
		if (steps <= 0) {
			int range = 112;
			steps = range - random.nextInt(range / 4);
		}
		boolean connector = step == -1;
		if (connector) {
			step = steps / 2;
		}
		// With the default length of 85 to 112 steps, midpoint falls between steps/4 and 3*steps/4
		// - 1.
		int midpoint = random.nextInt(steps / 2) + steps / 4;
		boolean falling = random.nextInt(6) == 0;
		float yawSpeed = 0.0F;
		float pitchSpeed = 0.0F;
		double centerX = chunkX * 16 + 8;
		double centerZ = chunkZ * 16 + 8;

		for (; step < steps; ++step) {
			// The radius follows a sine over the path and is widest at the middle. Example: width
			// 2, steps 100, step 50 gives 1.5 + 1 * 2 = 3.5, or 3.5 + 2 * 2 = 7.5 in creeponia.
			double radius = (creeponia ? 3.5D : 1.5D) + Math.sin(step * Mth.PI / steps) * width * (creeponia ? 2 : 1);
			double height = radius * centerOffset;
			double cosPitch = Math.cos(pitch);
			startX += Math.cos(yaw) * cosPitch;
			startY += Math.sin(pitch);
			startZ += Math.sin(yaw) * cosPitch;
			pitch *= falling ? 0.92F : 0.7F;
			pitch += pitchSpeed * 0.1F;
			yaw += yawSpeed * 0.1F;
			pitchSpeed *= 0.9F;
			pitchSpeed += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 2.0F;
			yawSpeed *= 0.75F;
			yawSpeed += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 4.0F;

			// Branches leave at right angles with width 0.5 to 1, so they never split again; the
			// parent ends here.
			if (!connector && step == midpoint && width > 1.0F) {
				tunnel(blocks, chunkX, chunkZ, random.nextLong(), startX, startY, startZ,
						random.nextFloat() * 0.5F + 0.5F, yaw + -Mth.HALF_PI, pitch / 3.0F, step, steps, 1.0D);
				tunnel(blocks, chunkX, chunkZ, random.nextLong(), startX, startY, startZ,
						random.nextFloat() * 0.5F + 0.5F, yaw + Mth.HALF_PI, pitch / 3.0F, step, steps, 1.0D);
				return;
			}
			// Connectors carve every step and draw nothing here; other tunnels skip about one step
			// in four.
			if (connector || random.nextInt(4) != 0) {
				double dx = startX - centerX;
				double dz = startZ - centerZ;
				double allowed = width + 18.0F;
				double remaining = steps - step;
				// Stops once the horizontal distance to the chunk centre exceeds what the
				// remaining steps plus width + 18 could cover.
				if (dx * dx + dz * dz - remaining * remaining > allowed * allowed) {
					return;
				}
				if (Math.abs(dx) <= 16.0D + radius * 2.0D
						&& Math.abs(dz) <= 16.0D + radius * 2.0D
						&& carveStep(blocks, chunkX, chunkZ, startX, startY, startZ, radius, height) && connector) {
					return;
				}
			}
		}
	}

	private boolean carveStep(byte[] blocks, int chunkX, int chunkZ, double x, double y, double z, double radius, double halfHeight) {
		double cx = chunkX * 16;
		double cz = chunkZ * 16;
		int minX = Math.max(0, (int) Math.floor(x - radius) - chunkX * 16 - 1);
		int maxX = Math.min(16, (int) Math.floor(x + radius) - chunkX * 16 + 1);
		int minZ = Math.max(0, (int) Math.floor(z - radius) - chunkZ * 16 - 1);
		int maxZ = Math.min(16, (int) Math.floor(z + radius) - chunkZ * 16 + 1);
		// The box is clipped to the chunk and to heights 1 to 248.
		int minY = Math.max(1, (int) Math.floor(y - halfHeight) - 1);
		int maxY = Math.min(248, (int) Math.floor(y + halfHeight) + 1);
		if (minX >= maxX || minZ >= maxZ || minY >= maxY) {
			return false;
		}
		// Outside creeponia, the whole step is cancelled if WATER lies just below or above the box
		// or inside its side walls.
		if (!creeponia && waterOnBoundary(blocks, minX, maxX, minY, maxY, minZ, maxZ)) {
			return false;
		}
		for (int localX = minX; localX < maxX; ++localX) {
			double dx = (cx + localX + 0.5D - x) / radius;
			for (int localZ = minZ; localZ < maxZ; ++localZ) {
				double dz = (cz + localZ + 0.5D - z) / radius;
				double lateral = dx * dx + dz * dz;
				if (lateral >= 1.0D) {
					continue;
				}
				int column = Lane3ChunkGenerator.index(localX, 0, localZ);
				// Top-down order matters: removing grass turns the dirt beneath into grass, which
				// the next pass may carve in turn, pushing the grass down.
				for (int worldY = maxY; worldY > minY; --worldY) {
					double dy = (worldY - 0.5D - y) / halfHeight;
					byte material = blocks[column + worldY];
					if (dy <= -0.7D || lateral + dy * dy >= 1.0D || !canCarve(material)) {
						continue;
					}
					// Low cells are filled rather than emptied: WATER below 10 outside creeponia,
					// PRIMED at 5 or below in creeponia.
					blocks[column + worldY] = creeponia && worldY <= 5
							? SurfaceRealmTerrain.PRIMED
							: (!creeponia && worldY < 10 ? SurfaceRealmTerrain.WATER : SurfaceRealmTerrain.AIR);
					if (!creeponia && worldY >= 10 && material == SurfaceRealmTerrain.GRASS
							&& blocks[column + worldY - 1] == SurfaceRealmTerrain.DIRT) {
						blocks[column + worldY - 1] = SurfaceRealmTerrain.GRASS;
					}
				}
			}
		}
		return true;
	}

	private static boolean waterOnBoundary(byte[] blocks, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
		for (int x = minX; x < maxX; ++x) {
			for (int z = minZ; z < maxZ; ++z) {
				int column = Lane3ChunkGenerator.index(x, 0, z);
				if (blocks[column + minY - 1] == SurfaceRealmTerrain.WATER
						|| blocks[column + maxY + 1] == SurfaceRealmTerrain.WATER) {
					return true;
				}
				if (x == minX || x == maxX - 1 || z == minZ || z == maxZ - 1) {
					for (int y = minY; y <= maxY; ++y) {
						if (blocks[column + y] == SurfaceRealmTerrain.WATER) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * FABRIC, AIR and WATER are never carved.
	 */
	private boolean canCarve(byte material) {
		return material == SurfaceRealmTerrain.STONE || material == SurfaceRealmTerrain.GRASS
				|| material == SurfaceRealmTerrain.DIRT
				|| creeponia && (material == SurfaceRealmTerrain.PRIMED || material == SurfaceRealmTerrain.UNSTABLE
						|| material == SurfaceRealmTerrain.CRYSTAL);
	}
}
