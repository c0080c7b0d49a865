/*
 * A mob projectile that passes 0.075F to its base class, whether it is created from the registry
 * or fired by an OriginalLinger owner.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class OriginalBloodball extends OriginalMobProjectile {
    public OriginalBloodball(EntityType<? extends OriginalBloodball> type, Level level) {
        super(type, level, 0.075F);
    }

    public OriginalBloodball(OriginalLinger owner) {
        super(OriginalHunters.BLOODBALL.get(), owner, 0.075F);
    }
}
