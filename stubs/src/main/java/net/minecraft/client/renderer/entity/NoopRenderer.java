// Stand-in for Minecraft's NoopRenderer: an entity that is never drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class NoopRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {
    public NoopRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
