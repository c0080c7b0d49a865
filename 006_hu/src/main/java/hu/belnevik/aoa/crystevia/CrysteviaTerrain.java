/*
 * Builds a deterministic block-id array for one chunk from a world seed, using layered octave
 * noise. The constructor draws every noise generator from a single seeded Random in a fixed order.
 * generate then creates a per-chunk worker that fills a coarse 5x17x5 density grid and
 * interpolates it into solid (1) and empty (0) blocks. A final pass rewrites the bands near the
 * bottom and top and the surface layers. The array is indexed (x*16+z)*256+y, and only heights 0
 * to 127 are written.
 */
package hu.belnevik.aoa.crystevia;

import hu.belnevik.aoa.dimension.NativeOctaveNoise;

import java.util.Random;

public final class CrysteviaTerrain {

	/**
	 * Shared and only read by every Chunk; each chunk has its own Random, so every generate call
	 * is independent of the others.
	 */
	private final NativeOctaveNoise minLimit, maxLimit, main, stone, scale, depth;

	public CrysteviaTerrain(long seed) {
		// Every generator consumes values from this one Random. Reordering or removing any
		// construction, including the one below, changes all later generators and so the terrain
		// for a given seed.
		Random random = new Random(seed);
		minLimit = new NativeOctaveNoise(random, 16);
		maxLimit = new NativeOctaveNoise(random, 16);
		main = new NativeOctaveNoise(random, 8);
		// Unused generator; created only to advance the random sequence
		new NativeOctaveNoise(random, 4);
		stone = new NativeOctaveNoise(random, 4);
		scale = new NativeOctaveNoise(random, 10);
		depth = new NativeOctaveNoise(random, 16);
	}

	public byte[] generate(int chunkX, int chunkZ) {
		return new Chunk(chunkX, chunkZ).generate();
	}

	private final class Chunk {
		final int cx, cz;
		final byte[] blocks = new byte[16 * 16 * 256];
		final Random random;
		double[] noise, depthBuffer;

		Chunk(int cx, int cz) {
			this.cx = cx;
			this.cz = cz;
			// Seeded from the chunk coordinates only, so a chunk's per-column surface jitter is
			// the same whatever the world seed.
			this.random = new Random((long) cx * 341873128712L + (long) cz * 132897987541L);
		}

		void set(int x, int y, int z, byte value) {
			blocks[(x * 16 + z) * 256 + y] = value;
		}

		byte get(int x, int y, int z) {
			return blocks[(x * 16 + z) * 256 + y];
		}

		/**
		 * The passes must run in this order: interpolate reads the grid that noiseField builds,
		 * and surface reads the blocks that interpolate writes.
		 */
		byte[] generate() {
			noiseField();
			interpolate();
			surface();
			return blocks;
		}

		void noiseField() {
			// Grid points are four blocks apart horizontally, so chunk coordinate times 4 indexes
			// the grid, and 5 points span the chunk's 16 blocks including the far edge. 17
			// vertical points at eight-block spacing cover 128 blocks.
			int x = cx * 4, z = cz * 4;
			int nx = 5, ny = 17, nz = 5;
			scale.generateNoiseOctaves(null, x, 0, z, nx, 1, nz, 1.0, 0.0, 1.0);
			depth.generateNoiseOctaves(null, x, 0, z, nx, 1, nz, 100.0, 0.0, 100.0);
			double[] mainNoise = main.generateNoiseOctaves(null, x, 0, z, nx, ny, nz,
					8.555150000000001, 34.2206, 8.555150000000001);
			double[] minNoise = minLimit.generateNoiseOctaves(null, x, 0, z, nx, ny, nz,
					684.412, 2053.236, 684.412);
			double[] maxNoise = maxLimit.generateNoiseOctaves(null, x, 0, z, nx, ny, nz,
					684.412, 2053.236, 684.412);
			double[] offsets = new double[ny];
			// Offsets shape density by height: a cosine wave of amplitude 2, plus a cubic term in
			// the four layers nearest each end. For i = 0 or i = 16, t becomes 4, giving 2 - 640 =
			// -638; subtracting that below makes those ends strongly solid.
			for (int i = 0; i < ny; i++) {
				offsets[i] = Math.cos(i * Math.PI * 6.0 / ny) * 2.0;
				double t = i > ny / 2 ? ny - 1 - i : i;
				if (t < 4.0) {
					t = 4.0 - t;
					offsets[i] -= t * t * t * 10.0;
				}
			}
			noise = new double[nx * ny * nz];
			int index = 0;
			for (int ix = 0; ix < nx; ix++) {
				for (int iz = 0; iz < nz; iz++) {
					for (int iy = 0; iy < ny; iy++) {
						double min = minNoise[index] / 512.0;
						double max = maxNoise[index] / 512.0;
						double marginal = (mainNoise[index] / 10.0 + 1.0) / 2.0;
						// Main noise chooses a blend between the two limit noises, clamped to min
						// below 0 and to max above 1; for example, main noise 0 gives marginal
						// 0.5, the midpoint.
						double value = marginal < 0.0 ? min : marginal > 1.0 ? max : min + (max - min) * marginal;
						value -= offsets[iy];
						// Layers 14, 15 and 16 fade toward -10 with weights 1/3, 2/3 and 1, so the
						// topmost grid layer is always exactly -10 despite its large offset.
						if (iy > ny - 4) {
							double fade = (iy - (ny - 4)) / 3.0F;
							value = value * (1.0 - fade) + -10.0 * fade;
						}
						noise[index++] = value;
					}
				}
			}
		}

		/**
		 * Fills each 4x8x4 block cell by stepping linearly from its corner densities: steps of 1/8
		 * in y between grid layers and 1/4 in x and z. A positive density becomes solid. The index
		 * cellX*5+cellZ matches the x-outer, z-middle, y-inner order in which noiseField writes.
		 */
		void interpolate() {
			for (int cellX = 0; cellX < 4; cellX++) {
				for (int cellZ = 0; cellZ < 4; cellZ++) {
					for (int cellY = 0; cellY < 16; cellY++) {
						double c000 = noise[(cellX * 5 + cellZ) * 17 + cellY];
						double c001 = noise[(cellX * 5 + cellZ + 1) * 17 + cellY];
						double c100 = noise[((cellX + 1) * 5 + cellZ) * 17 + cellY];
						double c101 = noise[((cellX + 1) * 5 + cellZ + 1) * 17 + cellY];
						double dy00 = (noise[(cellX * 5 + cellZ) * 17 + cellY + 1] - c000) * 0.125;
						double dy01 = (noise[(cellX * 5 + cellZ + 1) * 17 + cellY + 1] - c001) * 0.125;
						double dy10 = (noise[((cellX + 1) * 5 + cellZ) * 17 + cellY + 1] - c100) * 0.125;
						double dy11 = (noise[((cellX + 1) * 5 + cellZ + 1) * 17 + cellY + 1] - c101) * 0.125;
						for (int iy = 0; iy < 8; iy++) {
							double x0 = c000;
							double z0 = c001;
							double dx0 = (c100 - c000) * 0.25;
							double dz0 = (c101 - c001) * 0.25;
							for (int ix = 0; ix < 4; ix++) {
								double z = x0;
								double dz = (z0 - x0) * 0.25;
								for (int iz = 0; iz < 4; iz++) {
									set(ix + cellX * 4, iy + cellY * 8, iz + cellZ * 4,
											z > 0.0 ? (byte) 1 : (byte) 0);
									z += dz;
								}
								x0 += dx0;
								z0 += dz0;
							}
							c000 += dy00;
							c001 += dy01;
							c100 += dy10;
							c101 += dy11;
						}
					}
				}
			}
		}

		void surface() {
			// Takes one stone sample per column. depth is about a third of it plus 3; for example,
			// a sample of 6 with jitter under 0.25 truncates to 5.
			depthBuffer = stone.generateNoiseOctaves(null, cx * 16, cz * 16, 0, 16, 16, 1,
					0.0625, 0.0625, 0.0625);
			for (int x = 0; x < 16; x++) {
				for (int z = 0; z < 16; z++) {
					int depth = (int) (depthBuffer[x + z * 16] / 3.0 + 3.0 +
							random.nextDouble() * 0.25);
					int depthCounter = -1;
					int top = 1;
					int filler = 1;
					// depthCounter is -1 while in air. The first solid block after air becomes the
					// top block, and the next depth solid blocks below it become filler. Solids
					// after that are left unchanged.
					for (int y = 127; y >= 0; y--) {
						// Heights 125 to 127 and 0 to 2 are always overwritten with id 2, forming
						// fixed bands at both ends; only the heights between get surface
						// processing.
						if (y < 125 && y > 2) {
							// Calls pass z as the first coordinate and x as the last, the reverse
							// of the loop variable names.
							byte block = get(z, y, x);
							if (block == 0) {
								depthCounter = -1;
							} else if (block == 1) {
								if (depthCounter == -1) {
									// A non-positive depth sets the top block id to 0 for the rest
									// of this column, because depth stays fixed per column.
									if (depth <= 0) {
										top = 0;
										filler = 1;
									} else if (y >= -3 && y <= 2) {
										top = 1;
										filler = 1;
									}
									if (y < 1 && top == 0) {
										top = 3;
									}
									depthCounter = depth;
									set(z, y, x, y >= 0 ? (byte) top : (byte) filler);
								} else if (depthCounter > 0) {
									depthCounter--;
									set(z, y, x, (byte) filler);
								}
							}
						} else {
							set(z, y, x, (byte) 2);
						}
					}
				}
			}
		}
	}
}
