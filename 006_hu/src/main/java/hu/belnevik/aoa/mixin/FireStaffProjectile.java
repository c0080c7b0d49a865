/*
 * Takes over hit handling for small fireballs that ElementalStaffs marks as staff fireballs; every
 * other small fireball keeps the normal behaviour.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.ElementalStaffs;

import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Staff fireballs skip vanilla hit handling: entity hits are handled by
 * {@link ElementalStaffs}, block hits do nothing.
 */
@Mixin(SmallFireball.class)
abstract class FireStaffProjectile {
    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void aoa3$fireStaffEntityHit(EntityHitResult hit, CallbackInfo callback) {
        SmallFireball fireball = (SmallFireball) (Object) this;
        if (!ElementalStaffs.isStaffFireball(fireball)) return;
        // The staff logic applies its own effect to the struck entity. Cancelling afterwards keeps
        // the normal fireball fire and damage from also applying.
        ElementalStaffs.hitWithFireball(fireball, hit.getEntity());
        callback.cancel();
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true)
    private void aoa3$fireStaffBlockHit(BlockHitResult hit, CallbackInfo callback) {
        SmallFireball fireball = (SmallFireball) (Object) this;
        if (!ElementalStaffs.isStaffFireball(fireball)) return;
        // With the block hit cancelled, a staff fireball never sets fire to the block it strikes.
        callback.cancel();
    }
}
