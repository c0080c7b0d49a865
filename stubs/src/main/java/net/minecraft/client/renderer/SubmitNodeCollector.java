// Stand-in for Minecraft's SubmitNodeCollector: receives draw submissions for a frame (recorded, not drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer);

    /** A model posed from the state, drawn with the render type and colour (sprite may be null for the whole texture). */
    <S> void submitModel(net.minecraft.client.model.Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay,
                         int outlineColor, net.minecraft.client.renderer.texture.UvMapping sprite, int color);

    /** The model drawn with its own render type for the texture. */
    default <S> void submitModel(net.minecraft.client.model.Model<? super S> model, S state, PoseStack pose, net.minecraft.resources.Identifier texture, int light, int overlay, int color) {
        submitModel(model, state, pose, model.renderType(texture), light, overlay, color, null, 0);
    }

    /** The submissions that follow are drawn in this order slot. */
    default SubmitNodeCollector order(int order) { return this; }

    @FunctionalInterface
    interface CustomGeometryRenderer { void render(PoseStack.Pose pose, VertexConsumer consumer); }
}
