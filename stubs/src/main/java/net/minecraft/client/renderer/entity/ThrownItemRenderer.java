// Stand-in for Minecraft's ThrownItemRenderer: draws a thrown entity as its item.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Nothing is drawn here, so scale goes unused; Minecraft's submits the item, scaled and facing the
 * camera.
 */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {
    private final float scale;
    private final boolean fullBright;
    private final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver;

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        this(context, 1.0F, false);
    }

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
        this.scale = scale;
        this.fullBright = fullBright;
    }

    /** The state carries the item the entity is drawn as. */
    @Override public net.minecraft.client.renderer.entity.state.ThrownItemRenderState createRenderState() { return new net.minecraft.client.renderer.entity.state.ThrownItemRenderState(); }

    @Override public void extractRenderState(T entity, EntityRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        if (state instanceof net.minecraft.client.renderer.entity.state.ThrownItemRenderState thrown && entity instanceof net.minecraft.world.entity.projectile.ItemSupplier supplier)
            itemModelResolver.updateForNonLiving(thrown.item, supplier.getItem(), net.minecraft.world.item.ItemDisplayContext.GROUND, entity);
    }

    @Override protected int getBlockLightLevel(T entity, net.minecraft.core.BlockPos pos) { return fullBright ? 15 : super.getBlockLightLevel(entity, pos); }
}
