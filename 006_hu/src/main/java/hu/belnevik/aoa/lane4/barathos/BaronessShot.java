/*
 * Implements the Baroness's projectile on the shared mob projectile base, passing 0.075 from both
 * constructors. While alive on the client, it adds one red particle at its position each tick.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.hunter.OriginalHunterParticles;
import hu.belnevik.aoa.hunter.OriginalMobProjectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Shot fired by the Baroness, leaving a red particle trail. */
final class BaronessShot extends OriginalMobProjectile {
    /**
     * Used by the entity type factory, with no shooter attached.
     */
    BaronessShot(EntityType<? extends BaronessShot> type, Level level) {
        super(type, level, .075f);
    }

    BaronessShot(Baroness shooter) {
        super(BarathosBosses.SHOT.get(), shooter, .075f);
    }

    @Override
    public void tick() {
        super.tick();
        // Particles are spawned only on the client, once per tick.
        if (level().isClientSide() && isAlive())
            level().addParticle(OriginalHunterParticles.options(false, 0xff0000, 50, 3, 7),
                getX(), getY(), getZ(), 0, 0, 0);
    }
}
