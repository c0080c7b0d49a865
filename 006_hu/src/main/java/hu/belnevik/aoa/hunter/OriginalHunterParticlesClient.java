/*
 * Attaches, once per run, a listener that pairs each trail particle type from
 * OriginalHunterParticles with its sprite-set factory.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.hunter.particle.FlickeringFluffyTrailParticle;
import hu.belnevik.aoa.hunter.particle.FluffyTrailParticle;
import hu.belnevik.aoa.hunter.particle.SwirlyTrailParticle;

import net.minecraftforge.client.event.RegisterParticleProvidersEvent;

public final class OriginalHunterParticlesClient {
    private static boolean registered;

    public static synchronized void register() {
        // The flag stops repeat calls from adding a second listener, which would register the
        // providers twice.
        if (registered) {
            return;
        }
        RegisterParticleProvidersEvent.BUS.addListener(event -> {
            event.registerSpriteSet(OriginalHunterParticles.SWIRLY, SwirlyTrailParticle.Factory::new);
            event.registerSpriteSet(OriginalHunterParticles.FLUFFY, FluffyTrailParticle.Factory::new);
            event.registerSpriteSet(
                    OriginalHunterParticles.FLICKERING_FLUFFY,
                    FlickeringFluffyTrailParticle.Factory::new
            );
        });
        registered = true;
    }

    private OriginalHunterParticlesClient() {
    }
}
