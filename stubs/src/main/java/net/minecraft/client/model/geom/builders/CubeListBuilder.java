// Stand-in for Minecraft's CubeListBuilder: the cubes of a model part (art; the stand-in keeps none).
package net.minecraft.client.model.geom.builders;

/**
 * Every method here ignores its arguments and returns this, so no cubes are kept, whereas vanilla
 * records each box.
 */
public final class CubeListBuilder {
    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) { return this; }

    public CubeListBuilder mirror(boolean mirror) { return this; }

    public CubeListBuilder mirror() { return mirror(true); }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) { return addBox(x, y, z, width, height, depth, CubeDeformation.NONE, 1.0F, 1.0F); }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) { return addBox(x, y, z, width, height, depth, deformation, 1.0F, 1.0F); }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation, float uScale, float vScale) { return this; }
}
