/*
 * Penumbra's shot: a mob projectile with gravity 0.075, built either from the entity type or
 * launched from a Penumbra shooter.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class OriginalPenumbraShot extends OriginalMobProjectile
{
    public OriginalPenumbraShot( EntityType<? extends OriginalPenumbraShot> type, Level level ) { super(type, level, 0.075F); }
    public OriginalPenumbraShot( OriginalPenumbra shooter ) { super(OriginalAncientCavernMobs.PENUMBRA_SHOT.get(), shooter, 0.075F); }
}
