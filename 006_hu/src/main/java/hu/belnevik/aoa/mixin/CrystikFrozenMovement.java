/*
 * Intercepts Entity.move before it starts so that a mob ElementalStaffs reports as frozen stays
 * still. Non-mob entities and unfrozen mobs pass through untouched.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.ElementalStaffs;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A crystik is frozen solid: a frozen mob does not move, and its delta
 * movement is cleared.
 */
@Mixin(Entity.class)
abstract class CrystikFrozenMovement {
    @Inject(method = "move", at = @At("HEAD"), cancellable = true)
    private void aoa3$holdMovement(MoverType moverType, Vec3 movement, CallbackInfo ci) {
        if (!((Object) this instanceof Mob mob) || !ElementalStaffs.isFrozen(mob)) return;
        // Zeroing delta movement means no stored velocity carries over to the first move after the
        // freeze ends.
        mob.setDeltaMovement(Vec3.ZERO);
        ci.cancel();
    }
}
