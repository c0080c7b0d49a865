// Stand-in for Minecraft's ModelFeatureRenderer: draws submitted models (here only its crumbling overlay record).
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {}

    /** A block's breaking progress drawn over a model. */
    public record CrumblingOverlay(int progress, com.mojang.blaze3d.vertex.PoseStack.Pose cameraPose) {}
}
