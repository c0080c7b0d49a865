/*
 * Holds a billboard quad's scale factors and exactly four vertices. It writes those vertices, in
 * stored order, into a vertex consumer with the caller's pose, colour, light and overlay.
 */
package net.tslat.aoa3.port.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

/** Original-shaped billboard geometry whose four vertices are retained in QUADS order. */
public record LegacyBillboardGeometry(float scaleX, float scaleY, float scaleZ, List<LegacyBillboardGeometry.Vertex> vertices) {
    public record Vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz) {}

    public LegacyBillboardGeometry {
        // The copy runs before the size check, so the check sees the stored list; a null list or
        // null element throws here.
        vertices = List.copyOf(vertices);
        if (vertices.size() != 4) throw new IllegalArgumentException("Original billboard must retain its four QUADS vertices");
    }

    public void emit(PoseStack.Pose pose, VertexConsumer consumer, int colour, int light, int overlay) {
        for (Vertex vertex : vertices) {
            // Every vertex shares the same colour, light and overlay, while its position and
            // normal are transformed by the given pose.
            consumer.addVertex(pose, vertex.x(), vertex.y(), vertex.z()).setColor(colour)
                    .setUv(vertex.u(), vertex.v()).setOverlay(overlay).setLight(light)
                    .setNormal(pose, vertex.nx(), vertex.ny(), vertex.nz());
        }
    }
}
