// Stand-in for Minecraft's CustomHeadLayer: draws a worn head item or skull on the model's head (nothing is drawn).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CustomHeadLayer<S extends LivingEntityRenderState, M extends EntityModel<S> & HeadedModel> extends RenderLayer<S, M> {
    public CustomHeadLayer(RenderLayerParent<S, M> renderer, net.minecraft.client.model.geom.EntityModelSet models, net.minecraft.client.renderer.PlayerSkinRenderCache skins) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector nodes, int light, S state, float yaw, float pitch) {}
}
