// Stand-in for Minecraft's RenderLayer: something drawn on top of an entity's model (armour, items).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class RenderLayer<S extends EntityRenderState, M extends EntityModel<? super S>> {
    private final RenderLayerParent<S, M> renderer;

    public RenderLayer(RenderLayerParent<S, M> renderer) {
        this.renderer = renderer;
    }

    public M getParentModel() {
        return renderer.getModel();
    }

    /** Submits the model with the texture as a cutout in the colour. */
    protected static <S extends net.minecraft.client.renderer.entity.state.LivingEntityRenderState> void renderColoredCutoutModel(net.minecraft.client.model.Model<? super S> model,
            net.minecraft.resources.Identifier texture, PoseStack pose, SubmitNodeCollector nodes, int light, S state, int color, int order) {
        // No overlay here, so no hurt tint; Minecraft's takes the overlay from the state.
        nodes.order(order).submitModel(model, state, pose, net.minecraft.client.renderer.rendertype.RenderTypes.entityCutoutNoCull(texture), light,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, color, null, state.outlineColor);
    }

    public abstract void submit(PoseStack pose, SubmitNodeCollector nodes, int light, S state, float yaw, float pitch);
}
