/*
 * Contract for mobs that fire OriginalMobProjectile. actor supplies the shooter, entity hits must
 * be handled, and block hits do nothing by default.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;

public interface OriginalRangedAttacker {
    LivingEntity actor();
    void onProjectileEntityImpact(OriginalMobProjectile projectile, Entity target);
    default void onProjectileBlockImpact(OriginalMobProjectile projectile, BlockHitResult hit) {}
}
