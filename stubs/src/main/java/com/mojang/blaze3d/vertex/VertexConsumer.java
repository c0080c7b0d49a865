// Stand-in for Mojang's VertexConsumer: where a renderer writes vertices (nothing is drawn here).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {

    /** Starts a vertex at the point transformed by the pose; the stand-in keeps nothing. */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(x, y, z); }
    default VertexConsumer addVertex(float x, float y, float z) { return this; }
    default VertexConsumer addVertex(org.joml.Matrix4fc pose, float x, float y, float z) { org.joml.Vector3f at = pose.transformPosition(x, y, z, new org.joml.Vector3f()); return addVertex(at.x(), at.y(), at.z()); }
    default VertexConsumer setColor(int argb) { return this; }
    default VertexConsumer setColor(float r, float g, float b, float a) { return this; }
    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setLight(int light) { return this; }
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
    default VertexConsumer setNormal(float x, float y, float z) { return this; }
}
