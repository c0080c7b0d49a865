// Stand-in for Minecraft's EntityRenderDispatcher: the renderer built for each entity type.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
    /** The renderers by type (the host builds them from RegisterRenderers). */
    public final java.util.Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?, ?>> renderers = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends net.minecraft.world.entity.Entity> EntityRenderer<? super T, ?> getRenderer(T entity) { return (EntityRenderer<? super T, ?>) renderers.get(entity.getType()); }
}
