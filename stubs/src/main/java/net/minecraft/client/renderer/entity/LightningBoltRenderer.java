// Stand-in for Minecraft's LightningBoltRenderer: a lightning bolt (nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.LightningBolt;

public class LightningBoltRenderer extends EntityRenderer<LightningBolt, EntityRenderState> {
    public LightningBoltRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
