// Stand-in for Minecraft's ArrowRenderer: draws an arrow with the texture the subclass names.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ArrowRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

/**
 * Nothing is drawn here; Minecraft's ArrowRenderer submits the arrow's quads.
 */
public abstract class ArrowRenderer<T extends AbstractArrow, S extends ArrowRenderState> extends EntityRenderer<T, S> {
    public ArrowRenderer(EntityRendererProvider.Context context) { super(context); }
    protected abstract Identifier getTextureLocation(S state);
    @Override public void extractRenderState(T arrow, S state, float partialTick) {
        super.extractRenderState(arrow, state, partialTick);
        state.xRot = arrow.getXRot(partialTick);
        state.yRot = arrow.getYRot(partialTick);
    }
}
