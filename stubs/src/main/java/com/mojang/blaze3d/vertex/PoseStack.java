// Stand-in for Mojang's PoseStack: a stack of pose and normal matrices that renderers transform.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final ArrayDeque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public record Pose(Matrix4f pose, Matrix3f normal) {}

    public Pose last() { return poses.peek(); }
    public void pushPose() { Pose top = last(); poses.push(new Pose(new Matrix4f(top.pose()), new Matrix3f(top.normal()))); }
    public void popPose() { poses.pop(); }
    public boolean isEmpty() { return poses.size() == 1; }
    public void translate(double x, double y, double z) { last().pose().translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose().translate(x, y, z); }
    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
        // Unlike Minecraft, which only flips normal signs on a uniform scale, this always rescales
        // the normal by reciprocals; a zero factor leaves the normal alone.
        if (x != 0 && y != 0 && z != 0) last().normal().scale(1 / x, 1 / y, 1 / z);
    }
    public void mulPose(Quaternionf rotation) { last().pose().rotate(rotation); last().normal().rotate(rotation); }
    public void rotate(Quaternionf rotation) { mulPose(rotation); }
    public void mulPose(org.joml.Matrix4fc transform) { last().pose().mul(transform); }
    public void setIdentity() { last().pose().identity(); last().normal().identity(); }

    public void rotateDegrees(com.mojang.math.Axis axis, float degrees) { mulPose(axis.rotationDegrees(degrees)); }
}
