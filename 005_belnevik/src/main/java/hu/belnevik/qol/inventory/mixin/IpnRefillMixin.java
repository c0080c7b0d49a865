/*
 * Cancels IPN's automatic-refill handler at its start on every call, so IPN itself never refills;
 * require = 1 makes loading fail if the method is not found.
 */
package hu.belnevik.qol.inventory.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hooks IPN's automatic-refill handler. */
@Mixin(targets = "org.anti_ad.mc.ipnext.event.autorefill.AutoRefillHandler", remap = false)
public abstract class IpnRefillMixin {
    /** Disables IPN's own automatic refill. */
    @Inject(method = "handleAutoRefill", at = @At("HEAD"), cancellable = true, require = 1)
    private void legacy$refill(CallbackInfo callback) {
        callback.cancel();
    }
}
