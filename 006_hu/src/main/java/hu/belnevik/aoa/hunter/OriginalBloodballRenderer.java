/*
 * Draws no model for the bloodball. Instead, each render-state extraction spawns a flickering
 * fluffy particle at the entity's position with zero velocity and colour 0xFF0000, so the
 * projectile is seen only as a trail of particles.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.hunter.particle.LegacyParticleDispatch;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class OriginalBloodballRenderer extends EntityRenderer<OriginalBloodball, EntityRenderState> {
    public OriginalBloodballRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow either, leaving the particles as its only visible trace.
        shadowRadius = 0F;
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void extractRenderState(OriginalBloodball entity, EntityRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        LegacyParticleDispatch.spawn(
                entity.level(),
                OriginalHunterParticles.FLICKERING_FLUFFY,
                true,
                entity.getX(),
                entity.getY(),
                entity.getZ(),
                0D,
                0D,
                0D,
                0xFF0000,
                100,
                3,
                5
        );
    }
}
