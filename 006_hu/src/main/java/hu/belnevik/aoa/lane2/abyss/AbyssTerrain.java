/*
 * Turns a seed into per-chunk block arrays for the Abyss. The constructor draws noise generators
 * from one seeded Random in a fixed order. generate asks density for a coarse 5×33×5 grid of
 * values and interpolates it to every block, giving stone, then surface grass and a FABRIC floor.
 * The output is a flat byte array addressed through index.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.dimension.NativeOctaveNoise;

import java.util.Random;

import net.minecraft.util.Mth;

/**
 * Builds the raw block layout of an Abyss chunk from seeded octave noise.
 */
final class AbyssTerrain {
    static final int HEIGHT = 256;
    static final byte AIR = 0;
    static final byte STONE = 1;
    static final byte GRASS = 2;
    static final byte FABRIC = 3;
    static final byte TOXIC = 4;
    /**
     * Each coarse sample spans 8 blocks vertically, so 32 intervals cover HEIGHT 256, with one
     * extra sample for the top edge.
     */
    private static final int GRID_Y = 33;
    private static final double SCALE = 684.412D;
    private static final float HEIGHT_VARIATION = 0.46F;
    private final NativeOctaveNoise lower;
    private final NativeOctaveNoise upper;
    private final NativeOctaveNoise selector;
    private final NativeOctaveNoise depth;

    AbyssTerrain(long seed) {
        Random random = new Random(seed);
        lower = new NativeOctaveNoise(random, 16);
        upper = new NativeOctaveNoise(random, 16);
        selector = new NativeOctaveNoise(random, 8);
        // Unused generators, still created so the seeded Random is consumed in order.
        new NativeOctaveNoise(random, 4);
        new NativeOctaveNoise(random, 10);
        depth = new NativeOctaveNoise(random, 16);
    }

    byte[] generate(int cellX, int cellZ) {
        // Each coarse sample spans 4 blocks horizontally, so cellX*4 is the chunk's first sample.
        double[] density = density(cellX * 4, cellZ * 4);
        byte[] blocks = new byte[16 * 16 * HEIGHT];
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int column = index(x, 0, z);
                blocks[column] = FABRIC;
                for (int y = 1; y < HEIGHT; y++) {
                    if (interpolate(density, x, y, z) > 0.0D) blocks[column + y] = STONE;
                }
                for (int y = HEIGHT - 1; y > 0; y--) {
                    // Scanning down, stone with air directly above it (or at the top) becomes
                    // GRASS, so only the top block of each stone run changes.
                    if (blocks[column + y] == STONE && (y == HEIGHT - 1 || blocks[column + y + 1] == AIR)) {
                        blocks[column + y] = GRASS;
                    }
                }
            }
        }
        return blocks;
    }

    private double[] density(int x, int z) {
        double[] depthValues = depth.generateNoiseOctaves(null, x, z, 5, 5, 200.0D, 200.0D, 0.5D);
        double[] selectorValues = selector.generateNoiseOctaves(null, x, 0, z,
                5, GRID_Y, 5, SCALE / 80.0D, SCALE / 160.0D, SCALE / 80.0D);
        double[] lowerValues = lower.generateNoiseOctaves(null, x, 0, z,
                5, GRID_Y, 5, SCALE, SCALE, SCALE);
        double[] upperValues = upper.generateNoiseOctaves(null, x, 0, z,
                5, GRID_Y, 5, SCALE, SCALE, SCALE);
        double[] result = new double[selectorValues.length];
        for (int column = 0; column < depthValues.length; column++) {
            // Negative depth is folded positive and scaled by 0.3. For example, 4000 gives 0.5,
            // then -0.5, then a heightBias of about -0.143, which puts seaLevel near 7.89 samples.
            double depthValue = depthValues[column] / 8000.0D;
            if (depthValue < 0.0D) depthValue = -depthValue * 0.3D;
            depthValue = depthValue * 3.0D - 2.0D;
            double heightBias;
            if (depthValue < 0.0D) {
                heightBias = Math.max(depthValue / 2.0D, -1.0D) / 2.8D;
            } else {
                heightBias = Math.min(depthValue, 1.0D) / 8.0D;
            }
            heightBias = -0.125D + heightBias * 0.2D;
            double seaLevel = 8.5D + heightBias * 8.5D / 8.0D * 4.0D;
            for (int y = 0; y < GRID_Y; y++) {
                int index = column * GRID_Y + y;
                // The distance from seaLevel is subtracted from the noise; below seaLevel the
                // distance is negative and quadrupled, so density climbs fast with depth.
                double height = (y - seaLevel) * 6.0D / HEIGHT_VARIATION;
                if (height < 0.0D) height *= 4.0D;
                double selection = selectorValues[index] / 10.0D;
                // Selector noise divided by 10 is mapped from [-1,1] to a 0..1 weight between
                // lower and upper noise.
                double blend = Mth.clamp((selection + 1.0D) / 2.0D, 0.0D, 1.0D);
                double value = Mth.lerp(blend, lowerValues[index] / 512.0D, upperValues[index] / 512.0D) - height;
                // Samples 30 to 32 fade toward -10, reaching it at 32, which forces air at the
                // top.
                if (y > 29) {
                    float cap = (float) (y - 29) / 3.0F;
                    value = Mth.lerp(cap, value, -10.0D);
                }
                result[index] = value;
            }
        }
        return result;
    }

    private static double interpolate(double[] density, int x, int y, int z) {
        int lowX = x / 4;
        int lowY = y / 8;
        int lowZ = z / 4;
        // density stores column x*5+z, then y; top is the next x sample, base+GRID_Y is the next z
        // sample, and vertical uses index+1 for the next y sample.
        int base = (lowX * 5 + lowZ) * GRID_Y + lowY;
        int top = base + 5 * GRID_Y;
        double localY = (y & 7) / 8.0D;
        double localX = (x & 3) / 4.0D;
        double z00 = Mth.lerp(localX, vertical(density, base, localY), vertical(density, top, localY));
        double z01 = Mth.lerp(localX, vertical(density, base + GRID_Y, localY),
                vertical(density, top + GRID_Y, localY));
        return Mth.lerp((z & 3) / 4.0D, z00, z01);
    }

    private static double vertical(double[] density, int index, double fraction) {
        return Mth.lerp(fraction, density[index], density[index + 1]);
    }

    static int index(int x, int y, int z) {
        return (x * 16 + z) * HEIGHT + y;
    }
}
