/*
 * Draws a penumbra shot with no model of its own: each time render state is extracted for the
 * shot, the base state is filled in and then flickering fluffy particles are spawned at the shot's
 * current position through LegacyParticleDispatch, so the shot is seen only through its particle
 * trail.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.hunter.particle.LegacyParticleDispatch;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class OriginalPenumbraShotRenderer
    extends EntityRenderer<OriginalPenumbraShot, EntityRenderState> {
  public OriginalPenumbraShotRenderer(EntityRendererProvider.Context context) {
    super(context);
  }

  @Override
  public EntityRenderState createRenderState() {
    // The plain base state holds only what the superclass extracts, which is all this renderer
    // needs.
    return new EntityRenderState();
  }

  @Override
  public void extractRenderState(
      OriginalPenumbraShot entity,
      EntityRenderState reusedState,
      float partialTick) {
    // The base fields are filled first; the particle spawn after it reads its position from the
    // entity, not from the state.
    super.extractRenderState(entity, reusedState, partialTick);
    LegacyParticleDispatch.spawn(
        entity.level(),
        OriginalHunterParticles.FLICKERING_FLUFFY,
        true,
        entity.getX(),
        entity.getY(),
        entity.getZ(),
        0.0,
        0.0,
        0.0,
        0,
        100,
        3,
        5);
  }
}
