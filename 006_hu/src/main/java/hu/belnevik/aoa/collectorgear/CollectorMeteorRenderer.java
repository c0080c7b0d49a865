/*
 * Draws a meteor only as particles: no model is rendered, and each render-state extraction spawns
 * a column of coloured particles at the entity's position through the legacy particle dispatcher.
 */
package hu.belnevik.aoa.collectorgear;

import hu.belnevik.aoa.hunter.OriginalHunterParticles;
import hu.belnevik.aoa.hunter.particle.LegacyParticleDispatch;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class CollectorMeteorRenderer extends EntityRenderer<CollectorMeteorStaff.Meteor, EntityRenderState> {
    public CollectorMeteorRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    /**
     * This runs once per rendered frame, so the particle count scales with frame rate. Each call
     * emits nine particles, three at each of the heights y, y − 0.3 and y − 0.6, all with zero
     * velocity.
     */
    public void extractRenderState(CollectorMeteorStaff.Meteor meteor, EntityRenderState state, float partialTick) {
        super.extractRenderState(meteor, state, partialTick);
        for (int k = 0; k < 3; ++k) {
            LegacyParticleDispatch.spawn(meteor.level(), OriginalHunterParticles.FLUFFY, true, meteor.getX(), meteor.getY(), meteor.getZ(), 0.0, 0.0, 0.0, 0xff0000, 100, 3, 3);
            LegacyParticleDispatch.spawn(meteor.level(), OriginalHunterParticles.FLUFFY, true, meteor.getX(), meteor.getY() - 0.3, meteor.getZ(), 0.0, 0.0, 0.0, 0xdf9900, 100, 3, 3);
            LegacyParticleDispatch.spawn(meteor.level(), OriginalHunterParticles.FLUFFY, true, meteor.getX(), meteor.getY() - 0.6, meteor.getZ(), 0.0, 0.0, 0.0, 0xffff00, 100, 3, 3);
        }
    }
}
