/*
 * A projectile that records whether it is the anemia variant, which the renderer reads to choose
 * between particles and a textured quad.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class OriginalFlyingShot extends OriginalMobProjectile {
    public final boolean anemia;

    public OriginalFlyingShot(EntityType<? extends OriginalFlyingShot> t, Level w) {
        super(t, w, 0f);
        // When built from the type alone, the variant follows from the type, matching what the
        // shooter constructor sets.
        this.anemia = t == OriginalHunters.ANEMIA_BOMB.get();
    }
    public OriginalFlyingShot(OriginalFlyingHunter shooter) {
        super(shooter.kind == OriginalHunters.Kind.ANEMIA
                ? (EntityType) OriginalHunters.ANEMIA_BOMB.get()
                : (EntityType) OriginalHunters.MODULO_SHOT.get(),
            shooter, 0f);
        this.anemia = shooter.kind == OriginalHunters.Kind.ANEMIA;
    }
}
