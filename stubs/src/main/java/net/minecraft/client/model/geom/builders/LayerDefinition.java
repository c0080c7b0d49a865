// Stand-in for Minecraft's LayerDefinition: the geometry of a model layer (art; none in the stand-in).
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
    private final MeshDefinition mesh;
    private final int width, height;

    private LayerDefinition(MeshDefinition mesh, int width, int height) {
        this.mesh = mesh;
        this.width = width;
        this.height = height;
    }

    public static LayerDefinition create(MeshDefinition mesh, int width, int height) {
        return new LayerDefinition(mesh, width, height);
    }

    public net.minecraft.client.model.geom.ModelPart bakeRoot() {
        return mesh.getRoot().bake(width, height);
    }
}
