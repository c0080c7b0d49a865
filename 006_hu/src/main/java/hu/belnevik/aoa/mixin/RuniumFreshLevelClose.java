/*
 * Notifies FreshOriginContinuations at the very start of ServerLevel.close, before any of the
 * level's own close logic runs, so it can act on this level's state first.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.runium.FreshOriginContinuations;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class RuniumFreshLevelClose {
    @Inject(method = "close", at = @At("HEAD"), require = 1, remap = false)
    private void runiumClose(CallbackInfo callback) {
        FreshOriginContinuations.close((ServerLevel) (Object) this);
    }
}
