// Stand-in for Minecraft's EntityRenderDispatcher: the renderer built for each entity type.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
    /** The renderers by type (filled by whoever builds them; the stand-in host builds none). */
    public final java.util.Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?, ?>> renderers = new java.util.HashMap<>();

    public EntityRenderer<?, ?> getRenderer(net.minecraft.world.entity.Entity entity) { return renderers.get(entity.getType()); }
}
