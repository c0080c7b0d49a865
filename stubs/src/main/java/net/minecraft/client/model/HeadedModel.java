// Stand-in for Minecraft's HeadedModel: a model with a head part (head layers attach to it).
package net.minecraft.client.model;

public interface HeadedModel {
    net.minecraft.client.model.geom.ModelPart getHead();

    default void translateToHead(com.mojang.blaze3d.vertex.PoseStack pose) { getHead().translateAndRotate(pose); }
}
