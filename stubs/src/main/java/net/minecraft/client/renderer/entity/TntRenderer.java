// Stand-in for Minecraft's TntRenderer: a primed TNT block (nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.item.PrimedTnt;

public class TntRenderer extends EntityRenderer<PrimedTnt, EntityRenderState> {
    public TntRenderer(EntityRendererProvider.Context context) { super(context); shadowRadius = 0.5F; }

    @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
