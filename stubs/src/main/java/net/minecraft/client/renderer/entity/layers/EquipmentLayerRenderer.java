// Stand-in for Minecraft's EquipmentLayerRenderer: draws an equipment asset's layers on a model (nothing is drawn).
package net.minecraft.client.renderer.entity.layers;

public class EquipmentLayerRenderer {
    public <S> void renderLayers(net.minecraft.client.resources.model.EquipmentClientInfo.LayerType type,
            net.minecraft.resources.ResourceKey<net.minecraft.world.item.equipment.EquipmentAsset> asset, net.minecraft.client.model.Model<? super S> model, S state,
            net.minecraft.world.item.ItemStack stack, com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.client.renderer.SubmitNodeCollector nodes, int light, int outlineColor) {}
}
