// Stand-in for Minecraft's ItemInHandLayer: draws the held items at the model's hands.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S> & ArmedModel<S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> renderer) { super(renderer); }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector nodes, int light, S state, float yaw, float pitch) {
        submitArmWithItem(state, state.rightHandItem, HumanoidArm.RIGHT, pose, nodes, light);
        submitArmWithItem(state, state.leftHandItem, HumanoidArm.LEFT, pose, nodes, light);
    }

    protected void submitArmWithItem(S state, ItemStackRenderState item, HumanoidArm arm, PoseStack pose, SubmitNodeCollector nodes, int light) {
        if (item.isEmpty()) return;
        pose.pushPose();
        // Minecraft's also turns and offsets the pose from the hand before submitting; here the
        // item sits at the hand origin.
        getParentModel().translateToHand(state, arm, pose);
        item.submit(pose, nodes, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, state.outlineColor);
        pose.popPose();
    }
}
