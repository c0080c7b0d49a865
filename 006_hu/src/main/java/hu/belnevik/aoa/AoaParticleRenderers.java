/*
 * Holds renderers for the colour cannon shot and the pixon that submit no geometry. Each time a
 * render state is extracted, they spawn particles through LegacyParticleDispatch at the entity's
 * current position, so particles keep appearing for as long as the entity is rendered.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunterParticles;
import hu.belnevik.aoa.hunter.particle.LegacyParticleDispatch;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** Projectile renderers that draw nothing themselves and only spawn hunter particles
 *  at the projectile's position. */
public final class AoaParticleRenderers {
  private AoaParticleRenderers() {
  }

  /** Colour cannon shot: three passes of a vertical rainbow line of fluffy particles. */
  public static final class Rainbow extends EntityRenderer<AoaColourCannon.Shot, EntityRenderState> {
    private static final int[] COLORS = {0xFF0000, 0xDF9900, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xC140D7};

    public Rainbow(EntityRendererProvider.Context context) {
      super(context);
      this.shadowRadius = 0.0F;
    }

    @Override
    public EntityRenderState createRenderState() {
      return new EntityRenderState();
    }

    @Override
    public void extractRenderState(AoaColourCannon.Shot shot, EntityRenderState state, float partialTick) {
      super.extractRenderState(shot, state, partialTick);
      // Each pass places seven particles from 1.5 above the shot down to 1.5 below it in steps of
      // 0.5 (i = 0 at +1.5, i = 6 at -1.5), and three passes give 21 spawns per extraction.
      for (int pass = 0; pass < 3; pass++) {
        for (int i = 0; i < 7; i++) {
          // COLORS is indexed by i, so it must keep at least seven entries.
          LegacyParticleDispatch.spawn(shot.level(), OriginalHunterParticles.FLUFFY, true,
              shot.getX(), shot.getY() + 1.5 - i * 0.5, shot.getZ(), 0.0, 0.0, 0.0, COLORS[i], 100, 20, 7);
        }
      }
    }
  }

  /** Pixon: a flickering fluffy particle in the pixon's colour. */
  public static final class Pixon extends EntityRenderer<AoaPixons.Pixon, EntityRenderState> {
    public Pixon(EntityRendererProvider.Context context) {
      super(context);
      this.shadowRadius = 0.0F;
    }

    @Override
    public EntityRenderState createRenderState() {
      return new EntityRenderState();
    }

    @Override
    public void extractRenderState(AoaPixons.Pixon pixon, EntityRenderState state, float partialTick) {
      super.extractRenderState(pixon, state, partialTick);
      // Spawns one particle per extraction, 0.65 above the pixon, in the colour of its kind.
      LegacyParticleDispatch.spawn(pixon.level(), OriginalHunterParticles.FLICKERING_FLUFFY, true,
          pixon.getX(), pixon.getY() + 0.65, pixon.getZ(), 0.0, 0.0, 0.0, pixon.kind.color(), 150, 3, 5);
    }
  }
}
