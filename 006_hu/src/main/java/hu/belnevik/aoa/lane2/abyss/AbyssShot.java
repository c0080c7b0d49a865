/*
 * A mob projectile that passes its entity type, its level or shooter, and its gravity straight to
 * OriginalMobProjectile, adding no behaviour.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.hunter.OriginalMobProjectile;
import hu.belnevik.aoa.hunter.OriginalRangedAttacker;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

final class AbyssShot extends OriginalMobProjectile {
    AbyssShot(
            final EntityType<? extends AbyssShot> type,
            final Level level,
            final float gravity) {
        super(type, level, gravity);
    }

    /**
     * Spawns the projectile from a ranged attacker.
     */
    AbyssShot(
            final EntityType<? extends AbyssShot> type,
            final OriginalRangedAttacker shooter,
            final float gravity) {
        super(type, shooter, gravity);
    }
}
