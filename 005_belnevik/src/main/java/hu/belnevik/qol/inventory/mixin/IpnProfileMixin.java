/*
 * Runs LegacyClient.switchRules at the start of IPN's profile-switch input handler. When it
 * reports true, the handler returns true without its body running; otherwise IPN proceeds
 * normally.
 */
package hu.belnevik.qol.inventory.mixin;

import hu.belnevik.qol.inventory.client.LegacyClient;

import org.anti_ad.mc.common.gui.NativeInputContextBase;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hooks IPN's profile-switch input handler for the numeric rule keys. */
@Mixin(targets = "org.anti_ad.mc.ipnext.event.ProfileSwitchHandler", remap = false)
public abstract class IpnProfileMixin {
    /** Performs the numeric action and cancels IPN's handling of the same input. */
    @Inject(method = "onInput", at = @At("HEAD"), cancellable = true, require = 1)
    private void legacy$ruleSets(NativeInputContextBase context, int key, int scanCode,
                                 CallbackInfoReturnable<Boolean> result) {
        if (LegacyClient.switchRules()) {
            // Setting a return value on a cancellable callback also cancels the method, so IPN's
            // own handling of the key is skipped.
            result.setReturnValue(true);
        }
    }
}
