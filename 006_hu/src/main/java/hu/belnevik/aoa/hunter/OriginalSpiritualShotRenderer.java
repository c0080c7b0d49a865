/*
 * Draws the spiritual shot without a model. Each time its render state is extracted, it spawns one
 * swirly particle at the projectile's current position with zero motion, so the visible shot is
 * made entirely of particles. The plain base render state is used because nothing beyond the
 * defaults is read.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.hunter.particle.LegacyParticleDispatch;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class OriginalSpiritualShotRenderer extends EntityRenderer<OriginalSpiritualShot, EntityRenderState> {
   public OriginalSpiritualShotRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   public EntityRenderState createRenderState() {
      return new EntityRenderState();
   }

   public void extractRenderState(OriginalSpiritualShot projectile, EntityRenderState state, float partialTick) {
      super.extractRenderState(projectile, state, partialTick);
      LegacyParticleDispatch.spawn(projectile.level(), OriginalHunterParticles.SWIRLY, true, projectile.getX(), projectile.getY(), projectile.getZ(), 0.0, 0.0, 0.0, 16776960, 100, 3, 5);
   }
}
