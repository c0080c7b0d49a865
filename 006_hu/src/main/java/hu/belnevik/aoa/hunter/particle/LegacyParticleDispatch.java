/*
 * Spawns a legacy-argument particle on the client by wrapping the integer arguments in
 * LegacyAoaParticleOptions. The overload without a force flag delegates with force false. On the
 * server side both do nothing.
 */
package hu.belnevik.aoa.hunter.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.level.Level;

public final class LegacyParticleDispatch {
    private LegacyParticleDispatch() {
    }

    public static void spawn(
            Level level,
            ParticleType<LegacyAoaParticleOptions> type,
            boolean force,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            int... arguments
    ) {
        // Calls on a server level return without effect.
        if (level.isClientSide()) {
            // The limiter is bypassed when either the type's own flag or the caller's force flag
            // is set.
            level.addParticle(new LegacyAoaParticleOptions(type, arguments), type.getOverrideLimiter() || force, false, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }

    public static void spawn(
            Level level,
            ParticleType<LegacyAoaParticleOptions> type,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            int... arguments
    ) {
        spawn(level, type, false, x, y, z, xSpeed, ySpeed, zSpeed, arguments);
    }
}
