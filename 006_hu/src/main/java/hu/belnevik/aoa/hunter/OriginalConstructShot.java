/*
 * Projectile fired by ranged constructs, and it records whether it is the terror variant. Both
 * constructors derive that flag and a matching float argument (0 for terror, 0.075 otherwise) from
 * the same test, so the flag always agrees with the entity type.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class OriginalConstructShot extends OriginalMobProjectile {
    public final boolean terror;

    /**
     * Used when only the entity type is known; terror is read from whether the type is
     * TERROR_SHOT.
     */
    public OriginalConstructShot(EntityType<? extends OriginalConstructShot> type, Level level) {
        super(type, level, type == OriginalCrysteviaMobs.TERROR_SHOT.get() ? 0.0F : 0.075F);
        this.terror = type == OriginalCrysteviaMobs.TERROR_SHOT.get();
    }

    /**
     * Used by OriginalConstructMob.performRangedAttack: the owner's kind picks both the entity
     * type and the terror flag.
     */
    public OriginalConstructShot(OriginalConstructMob owner) {
        super(owner.kind == OriginalCrysteviaMobs.Kind.TERROR
                        ? OriginalCrysteviaMobs.TERROR_SHOT.get()
                        : OriginalCrysteviaMobs.SHOT.get(),
                owner,
                owner.kind == OriginalCrysteviaMobs.Kind.TERROR ? 0.0F : 0.075F);
        this.terror = owner.kind == OriginalCrysteviaMobs.Kind.TERROR;
    }
}
