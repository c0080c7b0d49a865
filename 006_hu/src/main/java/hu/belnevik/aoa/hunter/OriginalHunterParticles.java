/*
 * Registers the three trail particle types on the mod event bus and builds options for the fluffy
 * trails. register may be called repeatedly with the same bus but fails if a different one is
 * passed. OriginalHunterParticlesClient pairs these same type instances with their client
 * factories.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.particle.LegacyAoaParticleOptions;
import hu.belnevik.aoa.hunter.particle.LegacyAoaParticleType;

import net.minecraft.core.registries.Registries;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.registries.RegisterEvent;

public final class OriginalHunterParticles {
    public static final LegacyAoaParticleType SWIRLY = new LegacyAoaParticleType(false);
    public static final LegacyAoaParticleType FLUFFY = new LegacyAoaParticleType(false);
    public static final LegacyAoaParticleType FLICKERING_FLUFFY = new LegacyAoaParticleType(false);
    private static BusGroup installedBus;

    /**
     * Synchronized so that concurrent callers cannot both see installedBus as null and add the
     * listener twice.
     */
    public static synchronized void register(BusGroup modBus) {
        if (installedBus != null) {
            if (installedBus != modBus) {
                throw new IllegalStateException("Particles attached to another bus");
            }
            return;
        }
        RegisterEvent.getBus(modBus).addListener(event -> {
            event.register(Registries.PARTICLE_TYPE, AoaLegacy.id("swirly_trail"), () -> SWIRLY);
            event.register(Registries.PARTICLE_TYPE, AoaLegacy.id("fluffy_trail"), () -> FLUFFY);
            event.register(
                    Registries.PARTICLE_TYPE,
                    AoaLegacy.id("flickering_fluffy_trail"),
                    () -> FLICKERING_FLUFFY
            );
        });
        // Set only after the listener is attached, so later calls with the same bus return early
        // without registering again.
        installedBus = modBus;
    }

    /**
     * Chooses the flickering or the plain fluffy type; SWIRLY cannot be produced through this
     * method.
     */
    public static LegacyAoaParticleOptions options(
            boolean flickering, int color, int scalePercent, int maxAge, int textureIndexOffset) {
        return new LegacyAoaParticleOptions(flickering ? FLICKERING_FLUFFY : FLUFFY,
                color, scalePercent, maxAge, textureIndexOffset);
    }

    private OriginalHunterParticles() {
    }
}
