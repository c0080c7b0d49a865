/*
 * Generates a chunk's raw terrain as a byte array of block codes, then paints a surface layer over
 * it. density samples a coarse grid of 5 by 5 columns with 33 levels each. generate interpolates
 * that grid out to every block, writing STONE where the value is positive and belowSea or AIR
 * elsewhere, split at seaLevel. replaceSurface then turns the top of each stone run into TOP and
 * FILLER and sets the bottom layer to FABRIC. The noise is seeded once in the constructor, and the
 * Random passed to generate drives the cap depths.
 */
package hu.belnevik.aoa.lane4;

import hu.belnevik.aoa.dimension.NativeOctaveNoise;

import java.util.Random;

public final class AoaSurfaceTerrain {
    /**
     * These are the codes generate writes; belowSea is chosen by the caller.
     */
    public static final byte AIR = 0;
    public static final byte STONE = 1;
    public static final byte TOP = 2;
    public static final byte FILLER = 3;
    public static final byte FABRIC = 4;

    private static final double NOISE_SCALE = 684.412;

    private final NativeOctaveNoise low;
    private final NativeOctaveNoise high;
    private final NativeOctaveNoise blend;
    private final NativeOctaveNoise surface;
    private final NativeOctaveNoise depth;
    private final float variation;
    private final int seaLevel;
    private final byte belowSea;

    public AoaSurfaceTerrain(long seed, float variation, int seaLevel, byte belowSea) {
        // The noises draw from one Random in this fixed order, so reordering them changes all
        // terrain for a given seed.
        Random random = new Random(seed);
        this.low = new NativeOctaveNoise(random, 16);
        this.high = new NativeOctaveNoise(random, 16);
        this.blend = new NativeOctaveNoise(random, 8);
        this.surface = new NativeOctaveNoise(random, 4);
        // Consumes its share of the random sequence; the noise itself is unused.
        new NativeOctaveNoise(random, 10);
        this.depth = new NativeOctaveNoise(random, 16);
        // This maps 0..1 onto 0.1..1, so 0.5 becomes 0.55; it divides the height term in density,
        // so larger values let noise outweigh height.
        this.variation = variation * 0.9F + 0.1F;
        this.seaLevel = seaLevel;
        this.belowSea = belowSea;
    }

    private double[] density(int chunkX, int chunkZ) {
        // Each chunk spans four grid cells, and each axis samples 5 points, so the last point
        // lines up with the next chunk's first.
        int sx = chunkX * 4;
        int sz = chunkZ * 4;
        double[] depths = depth.generateNoiseOctaves(null, sx, sz, 5, 5, 200, 200, 0.5);
        double[] variations = blend.generateNoiseOctaves(null, sx, 0, sz, 5, 33, 5,
                8.555150000000001, 4.277575000000001, 8.555150000000001);
        double[] low = this.low.generateNoiseOctaves(null, sx, 0, sz, 5, 33, 5,
                NOISE_SCALE, NOISE_SCALE, NOISE_SCALE);
        double[] high = this.high.generateNoiseOctaves(null, sx, 0, sz, 5, 33, 5,
                NOISE_SCALE, NOISE_SCALE, NOISE_SCALE);
        // The layout is column * 33 + y with column = xCell * 5 + zCell, which is how generate
        // reads it back.
        double[] out = new double[25 * 33];
        for (int column = 0; column < 25; column++) {
            // Worked example: a depth of 16000 gives x 2, then 4, clamped 0.125 and a floorLevel
            // of 8.075; a depth of -8000 gives x 0.3, then -1.1 and a floorLevel of about 7.80.
            double x = depths[column] / 8000;
            if (x < 0) {
                x = -x * 0.3;
            }
            x = x * 3 - 2;
            double clamped = x < 0 ? Math.max(x / 2, -1) / 2.8 : Math.min(x, 1) / 8;
            double floorLevel = 8.5 + (-0.125 + clamped * 0.2) * 8.5 / 2;
            for (int y = 0; y < 33; y++) {
                int index = column * 33 + y;
                // Below the floor this is negative, and quadrupling it makes density rise quickly
                // with depth.
                double centered = (y - floorLevel) * 6 / variation;
                if (centered < 0) {
                    centered *= 4;
                }
                // A noise value of 0 gives 0.5, an even mix; 10 or more gives pure high, and -10
                // or less gives pure low.
                double blend = (variations[index] / 10 + 1) / 2;
                blend = Math.clamp(blend, 0.0, 1.0);
                double density = lerp(low[index], high[index], blend) / 512 - centered;
                // The top levels are pulled toward -10, level 30 by a third and level 32 fully.
                if (y > 29) {
                    density = lerp(density, -10, (float) (y - 29) / 3);
                }
                out[index] = density;
            }
        }
        return out;
    }

    public byte[] generate(int chunkX, int chunkZ, Random random) {
        byte[] out = new byte[16 * 16 * 256];
        double[] density = density(chunkX, chunkZ);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // For example, x 6 and z 9 give cell (1, 2), corner 231, xRatio 0.5 and zRatio
                // 0.25; adding 5 * 33 moves one column in x, and adding 33 moves one column in z.
                int corner = (x / 4 * 5 + z / 4) * 33;
                int xCorner = corner + 5 * 33;
                double xRatio = (x % 4) / 4.0;
                double zRatio = (z % 4) / 4.0;
                for (int y = 0; y < 256; y++) {
                    // A level spans 8 blocks, so y 255 blends levels 31 and 32.
                    int floor = y / 8;
                    double floorRatio = (y % 8) / 8.0;
                    // Values are interpolated in y at the four corner columns first, then in x and
                    // then in z.
                    double v000 = sampleHeight(density, corner + floor, floorRatio);
                    double v001 = sampleHeight(density, xCorner + floor, floorRatio);
                    double v010 = sampleHeight(density, corner + 33 + floor, floorRatio);
                    double v011 = sampleHeight(density, xCorner + 33 + floor, floorRatio);
                    double lower = lerp(v000, v001, xRatio);
                    double upper = lerp(v010, v011, xRatio);
                    double value = lerp(lower, upper, zRatio);
                    out[LaneTerrainGenerator.index(x, y, z)] = value > 0 ? STONE
                            : y < seaLevel ? belowSea : AIR;
                }
            }
        }
        double[] cap = surface.generateNoiseOctaves(null, chunkX * 16, 0, chunkZ * 16, 16, 1, 16,
                0.0625, 1, 0.0625);
        // Every column in x and z, 0..15, gets a surface pass.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                double capValue = cap[x * 16 + z];
                // The value is truncated toward zero: a cap value of 0 gives 3, 6 gives 5, and -9
                // gives 0, which means TOP with no filler.
                int depth = Math.max(0, (int) (capValue / 3 + 3 + random.nextDouble() * 0.25));
                replaceSurface(out, z, x, depth);
            }
        }
        return out;
    }

    private void replaceSurface(byte[] blocks, int x, int z, int capDepth) {
        // -1 means no stone has been seen since the last air, so the next stone is a surface
        // block.
        int remainingFiller = -1;
        for (int y = 255; y > 0; y--) {
            int index = LaneTerrainGenerator.index(x, y, z);
            // Only AIR resets the run; any other non-STONE code leaves the counter as it is.
            if (blocks[index] == AIR) {
                remainingFiller = -1;
            } else if (blocks[index] == STONE) {
                if (remainingFiller == -1) {
                    remainingFiller = capDepth;
                    // For example, with seaLevel 63 and capDepth 3, a surface at 70 becomes TOP
                    // and 69 down to 67 become FILLER, while 66 stays STONE.
                    blocks[index] = y >= seaLevel - 1 ? TOP : FILLER;
                } else if (remainingFiller > 0) {
                    remainingFiller--;
                    blocks[index] = FILLER;
                }
            }
        }
        blocks[LaneTerrainGenerator.index(x, 0, z)] = FABRIC;
    }

    public static Random chunkRandom(int chunkX, int chunkZ) {
        // The casts keep each product in long arithmetic, and a given chunk always gets the same
        // seed.
        return new Random((long) chunkX * 341873128712L + (long) chunkZ * 132897987541L);
    }

    private static double sampleHeight(double[] values, int index, double ratio) {
        // This reads index + 1, so callers must pass an index below a column's last level.
        return lerp(values[index], values[index + 1], ratio);
    }

    private static double lerp(double start, double end, double ratio) {
        return start + (end - start) * ratio;
    }
}
