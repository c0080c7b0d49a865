/*
 * Builds a chunk's raw terrain as a 65536-byte array of the material codes declared here. generate
 * samples a coarse 5 x 33 x 5 density grid and interpolates it into 4 x 8 x 4 cells of stone or
 * air, with creep layers when creepLayers is set. It then paints grass and dirt tops and passes
 * the array to RealmCaves. All noise generators draw from one seeded Random, so their construction
 * order shapes the terrain.
 */
package hu.belnevik.aoa.lane3;

import hu.belnevik.aoa.dimension.NativeOctaveNoise;

import java.util.Random;

public final class SurfaceRealmTerrain {
	public static final byte AIR = 0;
	public static final byte STONE = 1;
	public static final byte GRASS = 2;
	public static final byte DIRT = 3;
	public static final byte FABRIC = 4;
	public static final byte PRIMED = 5;
	public static final byte UNSTABLE = 6;
	public static final byte CRYSTAL = 7;
	public static final byte WATER = 8;

	private static final double SCALE = 684.412D;

	private final NativeOctaveNoise low;
	private final NativeOctaveNoise high;
	private final NativeOctaveNoise main;
	private final NativeOctaveNoise surface;
	private final NativeOctaveNoise depth;
	private final RealmCaves caves;
	private final boolean creepLayers;
	private final float variation;

	public SurfaceRealmTerrain(long seed, float variation, boolean creepLayers) {
		// Maps 0..1 onto 0.1..1.0, keeping the division in density away from zero.
		this.variation = variation * 0.9F + 0.1F;
		this.creepLayers = creepLayers;
		Random random = new Random(seed);
		low = new NativeOctaveNoise(random, 16);
		high = new NativeOctaveNoise(random, 16);
		main = new NativeOctaveNoise(random, 8);
		surface = new NativeOctaveNoise(random, 4);
		// Unused generator, created only to keep the random sequence for the depth noise
		new NativeOctaveNoise(random, 10);
		depth = new NativeOctaveNoise(random, 16);
		caves = new RealmCaves(seed, creepLayers);
	}

	public byte[] generate(int chunkX, int chunkZ) {
		// Uses chunk coordinates only, not the world seed, so surface depth and layer jitter are
		// the same per chunk in every world.
		Random random = new Random(chunkX * 341873128712L + chunkZ * 132897987541L);
		byte[] blocks = new byte[65536];
		double[] density = density(chunkX * 4, chunkZ * 4);
		for (int cellX = 0; cellX < 4; ++cellX) {
			for (int cellZ = 0; cellZ < 4; ++cellZ) {
				for (int cellY = 0; cellY < 32; ++cellY) {
					fillCell(blocks, random, density, cellX, cellY, cellZ);
				}
			}
		}
		// Caves run after the surface pass so that carving can turn exposed dirt into grass.
		applySurface(blocks, random, chunkX, chunkZ);
		caves.carve(blocks, chunkX, chunkZ);
		return blocks;
	}

	private double[] density(int originX, int originZ) {
		double[] depths = depth.generateNoiseOctaves(null, originX, originZ, 5, 5, 200.0D, 200.0D, 0.5D);
		double[] main = this.main.generateNoiseOctaves(null, originX, 0, originZ, 5, 33, 5,
				SCALE / 80.0D, SCALE / 160.0D, SCALE / 80.0D);
		double[] low = this.low.generateNoiseOctaves(null, originX, 0, originZ, 5, 33, 5,
				SCALE, SCALE, SCALE);
		double[] high = this.high.generateNoiseOctaves(null, originX, 0, originZ, 5, 33, 5,
				SCALE, SCALE, SCALE);
		double[] result = new double[5 * 5 * 33];

		for (int x = 0; x < 5; ++x) {
			for (int z = 0; z < 5; ++z) {
				// Example: a depth sample of 0 gives -2 after the stretch, is halved to -1, and
				// yields floor ≈ -0.196 and baseHeight ≈ 7.67 samples, about block 61. A sample of
				// 8000 gives floor -0.1 and baseHeight 8.075.
				double roughDepth = depths[x * 5 + z] / 8000.0D;
				if (roughDepth < 0.0D) {
					roughDepth = -roughDepth * 0.3D;
				}
				roughDepth = roughDepth * 3.0D - 2.0D;
				double floor;
				if (roughDepth < 0.0D) {
					roughDepth /= 2.0D;
					if (roughDepth < -1.0D) {
						roughDepth = -1.0D;
					}
					floor = -0.125D + roughDepth / 2.8D * 0.2D;
				} else {
					if (roughDepth > 1.0D) {
						roughDepth = 1.0D;
					}
					floor = -0.125D + roughDepth / 8.0D * 0.2D;
				}
				double baseHeight = 8.5D + floor * 8.5D / 8.0D * 4.0D;
				for (int y = 0; y < 33; ++y) {
					int sample = (x * 5 + z) * 33 + y;
					double variance = (y - baseHeight) * 6.0D / variation;
					// Below baseHeight the penalty is quadrupled, so density grows with depth four
					// times faster than it falls above.
					if (variance < 0.0D) {
						variance *= 4.0D;
					}
					// A main value from -10 to 10 maps to a 0..1 blend; beyond that range, low or
					// high is used alone.
					double blend = (main[sample] / 10.0D + 1.0D) / 2.0D;
					blend = Math.clamp(blend, 0.0D, 1.0D);
					double value = lerp(low[sample] / 512.0D, high[sample] / 512.0D, blend) - variance;
					if (y > 29) {
						double fade = (y - 29) / 3.0F;
						value = lerp(value, -10.0D, fade);
					}
					result[sample] = value;
				}
			}
		}
		return result;
	}

	private void fillCell(byte[] blocks, Random random, double[] density, int cellX, int cellY, int cellZ) {
		// Since the layout is (x * 5 + z) * 33 + y, +1 is the next y sample, +33 the next z and
		// +165 the next x.
		int topWest = (cellX * 5 + cellZ) * 33 + cellY;
		int topEast = topWest + 33;
		int bottomWest = topWest + 165;
		int bottomEast = bottomWest + 33;

		for (int yStep = 0; yStep < 8; ++yStep) {
			double fraction = yStep / 8.0D;
			double tw = lerp(density[topWest], density[topWest + 1], fraction);
			double te = lerp(density[topEast], density[topEast + 1], fraction);
			double bw = lerp(density[bottomWest], density[bottomWest + 1], fraction);
			double be = lerp(density[bottomEast], density[bottomEast + 1], fraction);
			int worldY = cellY * 8 + yStep;
			for (int xStep = 0; xStep < 4; ++xStep) {
				double center = lerp(tw, bw, xStep * 0.25D);
				double step = (lerp(te, be, xStep * 0.25D) - center) * 0.25D;
				double value = center - step;
				for (int zStep = 0; zStep < 4; ++zStep) {
					byte material;
					value += step;
					// Below 50, about 1 block in 100 is CRYSTAL; below 20 to 22 blocks are PRIMED
					// and below 40 to 42 UNSTABLE, with each limit redrawn per block.
					if (creepLayers && worldY < 50 && random.nextInt(100) == 0) {
						material = CRYSTAL;
					} else if (creepLayers && worldY < 20 + random.nextInt(3)) {
						material = PRIMED;
					} else if (creepLayers && worldY < 40 + random.nextInt(3)) {
						material = UNSTABLE;
					} else {
						material = value > 0.0D ? STONE : AIR;
					}
					blocks[Lane3ChunkGenerator.index(cellX * 4 + xStep, worldY, cellZ * 4 + zStep)] = material;
				}
			}
		}
	}

	private void applySurface(byte[] blocks, Random random, int chunkX, int chunkZ) {
		int origin = chunkX * 16;
		int originZ = chunkZ * 16;
		double[] variation = surface.generateNoiseOctaves(null, origin, originZ, 16, 16, 0.0625D, 0.0625D, 1.0D);
		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
				int remaining = -1;
				// Example: noise 0 gives depth 3, so three DIRT blocks sit under the GRASS; noise
				// of -9 or less gives 0, leaving grass only.
				int depth = Math.max(0, (int) (variation[z + x * 16] / 3.0D + 3.0D + random.nextDouble() * 0.25D));
				int column = Lane3ChunkGenerator.index(z, 0, x);
				blocks[column] = FABRIC;
				for (int y = 255; y > 0; --y) {
					byte material = blocks[column + y];
					// Air resets the count, so each solid layer under an overhang gets its own
					// grass top; CRYSTAL neither resets nor counts.
					if (material == AIR) {
						remaining = -1;
					} else if (material == STONE || material == PRIMED || material == UNSTABLE) {
						if (remaining == -1) {
							remaining = depth;
							blocks[column + y] = GRASS;
						} else if (remaining > 0) {
							--remaining;
							blocks[column + y] = DIRT;
						}
					}
				}
			}
		}
	}

	private static double lerp(double start, double end, double delta) {
		return start + (end - start) * delta;
	}
}
