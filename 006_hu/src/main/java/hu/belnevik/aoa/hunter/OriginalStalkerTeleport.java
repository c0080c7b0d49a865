/*
 * Thin wrapper over the entity's random teleport to the given point, passing true and a predicate
 * that rejects every input.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.LivingEntity;

public final class OriginalStalkerTeleport {
   public static boolean attempt(LivingEntity entity, double x, double y, double z) {
      return entity.randomTeleport(x, y, z, true, state -> false);
   }

   private OriginalStalkerTeleport() {
   }
}
