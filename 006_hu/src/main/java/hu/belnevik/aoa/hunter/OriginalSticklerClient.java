/*
 * Client-side hookup that gives every stickler shot and stuck entity type a model-less renderer,
 * which draws the entity only as particles. register() adds one listener to the
 * renderer-registration event. When that listener runs, it walks the SHOTS and STUCK maps, so
 * OriginalSticklerEntities.register must already have filled them.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.hunter.particle.LegacyParticleDispatch;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.EntityRenderersEvent;

public final class OriginalSticklerClient {
   /**
    * Guards against adding the listener twice. If it were added twice, each type would get its
    * renderer registered twice.
    */
   private static boolean registered;

   public static synchronized void register() {
      if (!registered) {
         registered = true;
         EntityRenderersEvent.RegisterRenderers.BUS.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
            // The kind is captured per entry so each renderer knows its particle color. The flag
            // false marks a flying shot.
            OriginalSticklerEntities.SHOTS.forEach((kind, type) -> event.registerEntityRenderer(type.get(), context -> new OriginalSticklerClient.ParticleRenderer(context, kind, false)));
            OriginalSticklerEntities.STUCK.forEach((kind, type) -> event.registerEntityRenderer(type.get(), context -> new OriginalSticklerClient.ParticleRenderer(context, kind, true)));
         });
      }
   }

   private OriginalSticklerClient() {
   }

   public static final class ParticleRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {
      private final OriginalSticklerKind kind;
      private final boolean stuck;

      public ParticleRenderer(EntityRendererProvider.Context context, OriginalSticklerKind kind, boolean stuck) {
         super(context);
         this.kind = kind;
         this.stuck = stuck;
      }

      public EntityRenderState createRenderState() {
         return new EntityRenderState();
      }

      /**
       * Runs each time the render state is extracted. It emits a burst of particles at the entity
       * position rather than drawing geometry.
       */
      public void extractRenderState(T entity, EntityRenderState state, float partialTick) {
         super.extractRenderState(entity, state, partialTick);

         // Stuck attachments emit 7 swirly particles per pass. Flying shots emit 14 fluffy ones,
         // which flicker for kinds whose flickering flag is set.
         for(int i = 0; i < (this.stuck ? 7 : 14); ++i) {
            LegacyParticleDispatch.spawn(entity.level(), this.stuck ? OriginalHunterParticles.SWIRLY : (this.kind.flickering ? OriginalHunterParticles.FLICKERING_FLUFFY : OriginalHunterParticles.FLUFFY), true, entity.getX(), entity.getY(), entity.getZ(), 0.0, 0.0, 0.0, this.kind.color, 100, 3, this.stuck ? 5 : 7);
         }

      }
   }
}
