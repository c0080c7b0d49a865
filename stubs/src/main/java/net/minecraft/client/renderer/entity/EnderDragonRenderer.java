// Stand-in for Minecraft's EnderDragonRenderer: here only its crystal beam drawing.
package net.minecraft.client.renderer.entity;

public final class EnderDragonRenderer {
    private EnderDragonRenderer() {}

    /** Submits the healing beam from the pose origin to the offset (a custom geometry of the beam render type). */
    public static void submitCrystalBeams(float dx, float dy, float dz, float time, com.mojang.blaze3d.vertex.PoseStack pose,
            net.minecraft.client.renderer.SubmitNodeCollector nodes, int light) {
        nodes.submitCustomGeometry(pose, new net.minecraft.client.renderer.rendertype.RenderType("end_crystal_beam",
                net.minecraft.resources.Identifier.withDefaultNamespace("textures/entity/end_crystal/end_crystal_beam.png")), (p, consumer) -> {
            consumer.addVertex(p, 0.0F, 0.0F, 0.0F).setLight(light);
            consumer.addVertex(p, dx, dy, dz).setLight(light);
        });
    }
}
