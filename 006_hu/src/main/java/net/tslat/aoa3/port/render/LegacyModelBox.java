/*
 * Mutable cube wrapper. It builds a LegacyCubeData from the part's texture size and keeps public
 * start and end corners and an optional name.
 */
package net.tslat.aoa3.port.render;

/** Compatible cube facade; the x1/x2 fields and boxName mutation stay visible. */
public final class LegacyModelBox {
    public final LegacyCubeData data;
    public final float posX1, posY1, posZ1, posX2, posY2, posZ2;
    /** Optional label, settable after construction. */
    public String boxName;

    public LegacyModelBox(LegacyModelPart part, int textureU, int textureV, float x, float y, float z,
            int width, int height, int depth, float inflation, boolean mirror) {
        // The texture size and, through the shorter constructor, the mirror flag are read from the
        // part once, when the box is built.
        this.data = new LegacyCubeData(textureU, textureV, x, y, z, width, height, depth, inflation, mirror,
                part.textureWidth, part.textureHeight);
        this.posX1 = x;
        this.posY1 = y;
        this.posZ1 = z;
        // The end corners ignore inflation and mirror, unlike inflatedVertices; for example x 2
        // and width 3 give posX2 5.
        this.posX2 = x + width;
        this.posY2 = y + height;
        this.posZ2 = z + depth;
    }

    /** Uses the part's mirror flag. */
    public LegacyModelBox(LegacyModelPart part, int textureU, int textureV, float x, float y, float z,
            int width, int height, int depth, float inflation) {
        this(part, textureU, textureV, x, y, z, width, height, depth, inflation, part.mirror);
    }

    /**
     * Returns this, so a name can be chained onto construction.
     */
    public LegacyModelBox setBoxName(String name) { this.boxName = name; return this; }
}
