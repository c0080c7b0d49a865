// Stand-in for Minecraft's EntityRendererProvider: makes the renderer of an entity type.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built with (no models or textures are loaded by the stand-in). */
    class Context {
        public net.minecraft.client.model.geom.ModelPart bakeLayer(net.minecraft.client.model.geom.ModelLayerLocation location) {
            return net.minecraft.client.Minecraft.getInstance().getEntityModels().bakeLayer(location);
        }

        public net.minecraft.client.model.geom.EntityModelSet getModelSet() { return net.minecraft.client.Minecraft.getInstance().getEntityModels(); }
        public net.minecraft.client.renderer.PlayerSkinRenderCache getPlayerSkinRenderCache() { return new net.minecraft.client.renderer.PlayerSkinRenderCache(); }
        public net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer getEquipmentRenderer() { return new net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer(); }
        public net.minecraft.client.renderer.item.ItemModelResolver getItemModelResolver() { return net.minecraft.client.Minecraft.getInstance().getItemModelResolver(); }
    }
}
