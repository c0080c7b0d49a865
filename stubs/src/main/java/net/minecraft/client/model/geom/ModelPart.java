// Stand-in for Minecraft's ModelPart: a posed node of a model with named children (no cubes are drawn).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import org.joml.Vector3fc;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    private final PartPose initial;
    private final Map<String, ModelPart> children;

    public ModelPart(PartPose initial, Map<String, ModelPart> children) {
        this.initial = initial;
        this.children = children;
        loadPose(initial);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void resetPose() {
        loadPose(initial);
    }

    public void loadPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
    }

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }

    /** No cubes in the stand-in, so there are no extents to report. */
    public void getExtentsForGui(PoseStack pose, Consumer<Vector3fc> output) {
    }

    /** Applies this part's offset and rotation to the pose (positions are in sixteenths of a block). */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public boolean visible = true;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;

    public boolean hasChild(String name) { return children.containsKey(name); }

    /** This part and every part below it, parents first. */
    public java.util.List<ModelPart> getAllParts() {
        java.util.List<ModelPart> parts = new java.util.ArrayList<>();
        parts.add(this);
        for (ModelPart child : children.values()) parts.addAll(child.getAllParts());
        return parts;
    }

    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public void setRotation(float xRot, float yRot, float zRot) { this.xRot = xRot; this.yRot = yRot; this.zRot = zRot; }

    /** Draws this part and its children into the buffer; the stand-in has no cubes, so only the pose is walked. */
    public void render(PoseStack pose, com.mojang.blaze3d.vertex.VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, color);
        pose.popPose();
    }
}
