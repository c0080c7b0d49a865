/*
 * Makes the entity ray test read each candidate's box through TargetBounds, which interpolates it
 * to the partial tick while a pick runs (and the policy enables it) and returns the current box
 * otherwise.
 */
package hu.belnevik.legacytechnical.mixin.client;

import hu.belnevik.legacytechnical.reach.TargetBounds;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Tests pick targets against their interpolated boxes. */
@Mixin(ProjectileUtil.class)
public abstract class TargetBoundsMixin {
    @Redirect(method = "getEntityHitResult(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;D)Lnet/minecraft/world/phys/EntityHitResult;",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;getBoundingBox()Lnet/minecraft/world/phys/AABB;"))
    private static AABB legacy$partialBounds(Entity entity) {
        return TargetBounds.bounds(entity);
    }
}
