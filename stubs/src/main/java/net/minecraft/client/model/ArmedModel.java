// Stand-in for Minecraft's ArmedModel: a model that can move a pose to the hand holding an item.
package net.minecraft.client.model;

public interface ArmedModel<S extends net.minecraft.client.renderer.entity.state.EntityRenderState> {
    void translateToHand(S state, net.minecraft.world.entity.HumanoidArm arm, com.mojang.blaze3d.vertex.PoseStack pose);
}
