/*
 * Mob projectile that hands a fixed 0.075 value to its superclass, built either from the
 * entity-type factory or from a mirage that casts it.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class OriginalSpiritualShot extends OriginalMobProjectile {
   public OriginalSpiritualShot(EntityType<? extends OriginalSpiritualShot> type, Level level) {
      super(type, level, 0.075F);
   }

   public OriginalSpiritualShot(OriginalMirage mirage) {
      super(OriginalImmortallisMobs.SPIRITUAL_SHOT.get(), mirage, 0.075F);
   }
}
