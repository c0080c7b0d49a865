/*
 * A Creeponia mob projectile whose Shot kind sets its gravity and its behaviour in flight. A TUBE
 * shot calls CreeponiaCombat.explode at its position with power 2 every fourth tick of its life,
 * crediting the owner, or the shot itself when there is no owner.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.hunter.OriginalMobProjectile;
import hu.belnevik.aoa.hunter.OriginalRangedAttacker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class CreeponiaShot extends OriginalMobProjectile {
    final CreeponiaCombat.Shot kind;

    CreeponiaShot(EntityType<? extends CreeponiaShot> type, Level level, CreeponiaCombat.Shot kind) {
        super(type, level, kind.gravity);
        this.kind = kind;
    }

    CreeponiaShot(EntityType<? extends CreeponiaShot> type, OriginalRangedAttacker attacker, CreeponiaCombat.Shot kind) {
        super(type, attacker, kind.gravity);
        this.kind = kind;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after the parent tick has moved the shot, and only on the server.
        if (kind == CreeponiaCombat.Shot.TUBE && tickCount % 4 == 0 && level() instanceof ServerLevel level) {
            CreeponiaCombat.explode(level, getOwner() == null ? this : getOwner(), position(), 2F);
        }
    }
}
