/*
 * A cube's texture origin, position, size, inflation, mirror flag and texture dimensions, from
 * which it can produce the eight corners of the box grown by the inflation on every side.
 */
package net.tslat.aoa3.port.render;

/** Size-sensitive UV and box data carried by a cube after the legacy builder returns. */
public record LegacyCubeData(int textureU, int textureV, float x, float y, float z,
        int width, int height, int depth, float inflation, boolean mirror,
        float textureWidth, float textureHeight) {
    public LegacyCubeData {
        // Zero or negative texture sizes are rejected when the record is built.
        if (textureWidth <= 0 || textureHeight <= 0) throw new IllegalArgumentException("Texture dimensions must be positive");
    }

    /** The eight corners of the inflated box; mirroring swaps the x bounds. */
    public float[][] inflatedVertices() {
        // Example: x 0, width 4 and inflation 0.5 give minX -0.5 and maxX 4.5; with mirror set,
        // the swap makes minX 4.5 and maxX -0.5.
        float minX = x - inflation, minY = y - inflation, minZ = z - inflation;
        float maxX = x + width + inflation, maxY = y + height + inflation, maxZ = z + depth + inflation;
        if (mirror) { float x1 = minX; minX = maxX; maxX = x1; }
        // Corners 0 to 3 lie on the minZ face and corners 4 to 7 on the maxZ face, each in the
        // same order around its rectangle.
        return new float[][] {
                {minX, minY, minZ}, {maxX, minY, minZ}, {maxX, maxY, minZ}, {minX, maxY, minZ},
                {minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}
        };
    }
}
