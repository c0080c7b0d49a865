/*
 * Computes one chunk's block volume as bytes. Seeded octave noise gives a coarse 5×5×33 density
 * grid per chunk; each grid cell is trilinearly interpolated into a 4×8×4 block cell, and positive
 * density becomes byte 1. The constructor draws every octave set from one java.util.Random in a
 * fixed order, so changing that order or any octave count changes all terrain for a given seed.
 * Each generate call builds a fresh Chunk with its own buffers, so no per-call state is shared
 * between calls. Fixed fabric layers, byte 2, are stamped last.
 */
package hu.belnevik.aoa.dimension;

import java.util.Random;

import net.minecraft.util.Mth;

public final class DeeplandsTerrain {
    private final NativeOctaveNoise minLimitPerlinNoise;
    private final NativeOctaveNoise maxLimitPerlinNoise;
    private final NativeOctaveNoise mainPerlinNoise;
    private final NativeOctaveNoise depthNoise;
    /**
     * Indexed x + 2 + (z + 2) * 5 over offsets -2..2, with each weight 10 / sqrt(x² + z² + 0.2):
     * the centre gets about 22.36 and the corner (2, 2) about 3.49.
     */
    private final float[] biomeWeights;

    private static final double depthNoiseScaleX = 200.0D;
    private static final double depthNoiseScaleZ = 200.0D;
    private static final double depthNoiseScaleExponent = 0.5D;
    /**
     * The scales multiply grid coordinates at the first octave. One grid step (4 blocks
     * horizontally, 8 vertically) therefore moves the limit noises by 684.412 and the main noise
     * by about 8.555 horizontally and about 4.278 vertically.
     */
    private static final double coordScale = 684.412D;
    private static final int mainNoiseScaleX = 80;
    private static final int mainNoiseScaleY = 160;
    private static final int mainNoiseScaleZ = 80;
    private static final double heightScale = 684.412D;
    private static final int biomeDepthOffset = 0;
    private static final int biomeScaleOffset = 0;
    private static final double heightStretch = 12.0D;
    private static final double baseSize = 8.5D;
    private static final double lowerLimitScale = 512D;
    private static final double upperLimitScale = 512D;
    private static final float biomeDepthWeight = 1.0F;
    private static final float biomeScaleWeight = 1.0F;

    public DeeplandsTerrain(long seed) {
        biomeWeights = new float[25];

        // Octave sets consume this stream in declaration order: 16, 16, 8, 4, 10 and then 16
        // seeds.
        Random random = new Random(seed);
        minLimitPerlinNoise = new NativeOctaveNoise(random, 16);
        maxLimitPerlinNoise = new NativeOctaveNoise(random, 16);
        mainPerlinNoise = new NativeOctaveNoise(random, 8);
        // Unused octave sets still advance the shared random stream.
        new NativeOctaveNoise(random, 4);
        new NativeOctaveNoise(random, 10);
        depthNoise = new NativeOctaveNoise(random, 16);

        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                biomeWeights[x + 2 + (z + 2) * 5] =
                        10F / (float)Math.sqrt(x * x + z * z + 0.2F);
    }

    /**
     * Returns a new 65536-byte array on every call, indexed (x * 16 + z) * 256 + y.
     */
    public byte[] generate(int chunkX, int chunkZ) {
        return new Chunk(chunkX, chunkZ).generate();
    }

    private final class Chunk {
        final int curChunkX;
        final int curChunkZ;
        /**
         * 16 × 16 × 256 bytes; entries never written stay 0, which is air.
         */
        final byte[] volume = new byte[65536]; // [x, z, y]
        /**
         * Holds 5 × 5 × 33 density samples, one every 4 blocks horizontally and 8 vertically. It
         * includes the far edge shared with the next chunk.
         */
        final double[] heightMap = new double[825]; // [x, z, y].

        /**
         * Start null and are allocated by NativeOctaveNoise on first use.
         */
        double[] mainNoiseRegion;
        double[] minLimitRegion;
        double[] maxLimitRegion;
        double[] depthRegion;

        Chunk(int x, int z) { curChunkX = x; curChunkZ = z; }

        void set(int x, int y, int z, byte value) {
            volume[(x * 16 + z) * 256 + y] = value;
        }

        byte[] generate() {
            generateHeightMap();
            setBlocksInChunk();
            // Must run after setBlocksInChunk so these fabric layers overwrite whatever was
            // written at y 0–2 and 128–130.
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++)
                    for (int y : new int[]{0, 1, 2, 128, 129, 130})
                        set(x, y, z, (byte) 2);
            return volume;
        }

        private void generateHeightMap() {
            // Grid coordinates are chunk coordinates times 4, so the last sample of one chunk
            // equals the first sample of the next.
            int noiseX = curChunkX * 4;
            int noiseZ = curChunkZ * 4;

            depthRegion = depthNoise.generateNoiseOctaves(
                    depthRegion, noiseX, noiseZ, 5, 5,
                    depthNoiseScaleX, depthNoiseScaleZ, depthNoiseScaleExponent);

            mainNoiseRegion = mainPerlinNoise.generateNoiseOctaves(
                    mainNoiseRegion, noiseX, 0, noiseZ, 5, 33, 5,
                    coordScale / mainNoiseScaleX,
                    heightScale / mainNoiseScaleY,
                    coordScale / mainNoiseScaleZ);

            minLimitRegion = minLimitPerlinNoise.generateNoiseOctaves(
                    minLimitRegion, noiseX, 0, noiseZ, 5, 33, 5,
                    coordScale, heightScale, coordScale);

            maxLimitRegion = maxLimitPerlinNoise.generateNoiseOctaves(
                    maxLimitRegion, noiseX, 0, noiseZ, 5, 33, 5,
                    coordScale, heightScale, coordScale);

            int mainNoiseRegionCounter = 0;
            int depthPos = 0;

            for (int x = 0; x < 5; x++)
                for (int z = 0; z < 5; z++) {
                    float scaleSum = 0.0F;
                    float depthSum = 0.0F;
                    float weightSum = 0.0F;

                    // Weighted 5x5 neighbourhood with a fixed depth and scale for every neighbour.
                    for (int x2 = -2; x2 <= 2; x2++)
                        for (int z2 = -2; z2 <= 2; z2++) {
                            // Depth 0 and scale -1 are identical for every neighbour, so each
                            // weight is biomeWeights / 2, depthSum stays 0 and scaleSum equals
                            // -weightSum.
                            float neighborDepth = 0.0F;
                            float neighborScale = -1.0F;
                            float neighborWeight = biomeWeights[x2 + 2 + (z2 + 2) * 5]
                                    / (neighborDepth + 2.0F);

                            scaleSum += neighborScale * neighborWeight;
                            depthSum += neighborDepth * neighborWeight;
                            weightSum += neighborWeight;
                        }

                    // Weighted average of both biome depth and scale.
                    float biomeScale = scaleSum / weightSum * 0.9F + 0.1F;
                    // With those fixed inputs biomeScale is always -1 * 0.9 + 0.1 = -0.8, and
                    // biomeDepth is always (0 * 4 - 1) / 8 = -0.125.
                    float biomeDepth = (depthSum / weightSum * 4.0F - 1.0F) / 8.0F;

                    // Negative depth noise is mirrored at 30 %, then scaled by 3 and shifted by
                    // -2. A raw 4000 gives 0.5, then -0.5, then -0.25 after halving, then about
                    // -0.089. A raw 0 ends at -1 / 2.8 ≈ -0.357. Results fall in about [-0.357,
                    // 0.125].
                    double unscaledHeightX = (depthRegion[depthPos] / 8000D);
                    if (unscaledHeightX < 0D) unscaledHeightX = -unscaledHeightX * 0.3D;
                    unscaledHeightX = unscaledHeightX * 3D - 2D;

                    if (unscaledHeightX < 0D) {
                        if ((unscaledHeightX /= 2D) < -1D) unscaledHeightX = -1D;
                        unscaledHeightX /= 2.8D;
                    } else {
                        if (unscaledHeightX > 1D) unscaledHeightX = 1D;
                        unscaledHeightX /= 8D;
                    }
                    depthPos++;

                    // The grid y where groundness changes sign. With biomeDepth -0.125 it stays
                    // between about 7.67 and 8.08, roughly blocks 61 to 65.
                    double baseSizeRatio = baseSize + (biomeDepth
                            + unscaledHeightX * 0.2D) * baseSize / 8D * 4D;

                    for (int y = 0; y < 33; y++) {
                        // Because biomeScale is negative, groundness equals (baseSizeRatio - y) *
                        // 7.5: positive below that level and negative above it, where it is also
                        // quadrupled. Subtracting it from the bounded noise lowers density below
                        // and raises it above. At y = 20 with baseSizeRatio 8 the term is -90,
                        // quadrupled to -360, so density becomes bounded + 360.
                        final double groundness =
                                ((y - baseSizeRatio) * heightStretch * 128D) / 256D / biomeScale;
                        double height = groundness < 0D ? groundness * 4D : groundness;

                        // The height of a given point is a noise value, limited between minLimitRegion and
                        // maxLimitRegion, but ultimately determined within the context of the aforementioned
                        // groundness value.
                        final double bounded = Mth.clampedLerp(minLimitRegion[mainNoiseRegionCounter] /
                                        lowerLimitScale,
                                maxLimitRegion[mainNoiseRegionCounter] / upperLimitScale,
                                (mainNoiseRegion[mainNoiseRegionCounter] / 10D + 1D) / 2D);
                        // The factor (main / 10 + 1) / 2 chooses between the two limit noises;
                        // clampedLerp clamps it, so main noise beyond ±10 selects one limit
                        // outright.
                        height = bounded - height;

                        // The top three grid layers blend toward -10; at y = 32 (block 256) the
                        // factor reaches 1 and density is exactly -10.
                        if (y > 29) {
                            double topTapering = (float)(y - 29) / 3F; // Tapers above.
                            height = height * (1D - topTapering) + -10D * topTapering;
                        }
                        // Filled in x, z, y order, so the index equals (x * 5 + z) * 33 + y,
                        // matching the reads in setBlocksInChunk.
                        heightMap[mainNoiseRegionCounter++] = height;
                    }
                }
        }

        /**
         * Interpolates each block cell from its eight corner densities. The four vertical edges
         * step by an eighth of their change per block of y, the two x-edges by a quarter per block
         * of x, and the running value by a quarter per block of z.
         */
        private void setBlocksInChunk() {
            int waterLevel = 4;
            double height; // The height of a specific point in the terrain grid.

            for (int blockGridX = 0; blockGridX < 4; blockGridX++) {
                final int vGridOffs = blockGridX * 5;
                final int vGridOffsNext = (blockGridX + 1) * 5;

                for (int blockGridZ = 0; blockGridZ < 4; blockGridZ++) {
                    // (gx * 5 + gz) * 33 locates a grid column; the Next variants move gx by one,
                    // and the TwoZ variants move gz by one.
                    final int vGridIdxOneZ = (vGridOffs + blockGridZ) * 33;
                    final int vGridIdxTwoZ = (vGridOffs + blockGridZ + 1) * 33;
                    final int vGridIdxOneZNext = (vGridOffsNext + blockGridZ) * 33;
                    final int vGridIdxTwoZNext = (vGridOffsNext + blockGridZ + 1) * 33;

                    for (int blockGridY = 0; blockGridY < 32; blockGridY++) {
                        double inX_inZ_inY = heightMap[vGridIdxOneZ + blockGridY];
                        double inX_strZ_inY = heightMap[vGridIdxTwoZ + blockGridY];
                        double strX_inZ_inY = heightMap[vGridIdxOneZNext + blockGridY];
                        double strX_strZ_inY = heightMap[vGridIdxTwoZNext + blockGridY];
                        // One eighth of the difference to the next grid layer, because each layer
                        // spans 8 blocks.
                        double inX_inZ_strY = (heightMap[vGridIdxOneZ + blockGridY + 1] - inX_inZ_inY) * 0.125D;
                        double inX_strZ_strY =
                                (heightMap[vGridIdxTwoZ + blockGridY + 1] - inX_strZ_inY) * 0.125D;
                        double strX_inZ_strY =
                                (heightMap[vGridIdxOneZNext + blockGridY + 1] - strX_inZ_inY) * 0.125D;
                        double strX_strZ_strY =
                                (heightMap[vGridIdxTwoZNext + blockGridY + 1] - strX_strZ_inY) * 0.125D;

                        // For each unit of blockGridY, construct a 3 dimensional box of points around it,
                        // sampling for lerp.
                        for (int yFrac = 0; yFrac < 8; yFrac++) {
                            double inZ = inX_inZ_inY;
                            double strZ = inX_strZ_inY;
                            // These step along x, a quarter of the x-difference per block, for the
                            // low-z and high-z edges.
                            final double diffInZ_inY = (strX_inZ_inY - inX_inZ_inY) * 0.25D;
                            final double diffInZ_strY = (strX_strZ_inY - inX_strZ_inY) * 0.25D;

                            for (int xFrac = 0; xFrac < 4; xFrac++) {
                                final double inZDiff = (strZ - inZ) * 0.25D;
                                // Starting one step back lets the pre-increment in the z loop make
                                // the first tested value exactly inZ.
                                height = inZ - inZDiff;

                                for (int zFrac = 0; zFrac < 4; zFrac++) {
                                    // Positive density gives stone only below block 130, so
                                    // nothing solid comes from the noise at 130 or above.
                                    // Non-positive density still gives stone below block 20, which
                                    // makes y 0–19 solid in every column.
                                    if ((height += inZDiff) > 0D) {
                                        if (blockGridY * 8 + yFrac < 130) {
                                            set(
                                                    blockGridX * 4 + xFrac,
                                                    blockGridY * 8 + yFrac,
                                                    blockGridZ * 4 + zFrac,
                                                    (byte) 1);
                                        }
                                    } else {
                                        if (blockGridY * 8 + yFrac < 20) {
                                            set(
                                                    blockGridX * 4 + xFrac,
                                                    blockGridY * 8 + yFrac,
                                                    blockGridZ * 4 + zFrac,
                                                    (byte) 1);
                                        } else if (blockGridY * 8 + yFrac < waterLevel
                                                && blockGridY * 8 + yFrac < 130) {
                                            set(
                                                    blockGridX * 4 + xFrac,
                                                    blockGridY * 8 + yFrac,
                                                    blockGridZ * 4 + zFrac,
                                                    (byte) 1);
                                        }
                                    }
                                }
                                inZ += diffInZ_inY;
                                strZ += diffInZ_strY;
                            }
                            // After the 8 y steps these have advanced by the full difference to
                            // the next grid layer.
                            inX_inZ_inY += inX_inZ_strY;
                            inX_strZ_inY += inX_strZ_strY;
                            strX_inZ_inY += strX_inZ_strY;
                            strX_strZ_inY += strX_strZ_strY;
                        }
                    }
                }
            }
        }
    }
}
