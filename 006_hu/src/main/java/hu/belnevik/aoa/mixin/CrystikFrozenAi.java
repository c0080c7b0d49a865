/*
 * Cancels a mob's server-side AI step before it starts whenever ElementalStaffs reports that mob
 * as frozen; the check repeats every tick, so AI runs again once the freeze ends.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.ElementalStaffs;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A crystik is frozen solid: no AI for the duration. */
@Mixin(Mob.class)
abstract class CrystikFrozenAi {
    @Inject(method = "serverAiStep", at = @At("HEAD"), cancellable = true)
    private void aoa3$holdAi(CallbackInfo ci) {
        if (ElementalStaffs.isFrozen((Mob) (Object) this)) ci.cancel();
    }
}
