/*
 * Replaces the sort actions of the targeted inventory-actions class with calls into LegacyClient,
 * and gates its match shortcuts. Each sort hook runs at the head of its target method and passes
 * the menu and both flags to LegacyClient.sort with a fixed SortingMethod. It then cancels, so the
 * target's own sorting body never runs.
 */
package hu.belnevik.qol.inventory.mixin

import hu.belnevik.qol.inventory.client.LegacyClient
import hu.belnevik.qol.inventory.core.SortingMethod
import net.minecraft.world.inventory.AbstractContainerMenu
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.Unique
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

/**
 * With remap = false, the target and method names are used exactly as written, without mapping.
 */
@Mixin(targets = ["org.anti_ad.mc.ipnext.inventory.GeneralInventoryActions"], remap = false)
abstract class IpnSortMixin {

    // Marker method added to the target class to signal that the legacy sorting policy is applied.
    @Suppress("FunctionName")
    @Unique
    fun `qol$legacyPolicyPresent`(): Boolean = true

    /**
     * The full descriptor selects one overload, and require = 1 makes applying the mixin fail if
     * it is not found.
     */
    @Inject(method = ["doSort(Lnet/minecraft/world/inventory/AbstractContainerMenu;ZZ)V"], at = [At("HEAD")], cancellable = true, require = 1)
    private fun legacyDefault(menu: AbstractContainerMenu, ctrl: Boolean, shift: Boolean, ci: CallbackInfo) {
        LegacyClient.sort(menu, SortingMethod.DEFAULT, ctrl, shift)
        // Cancelling after the call stops the original sort from also running.
        ci.cancel()
    }

    @Inject(method = ["doSortInColumns"], at = [At("HEAD")], cancellable = true, require = 1)
    private fun legacyColumns(menu: AbstractContainerMenu, ctrl: Boolean, shift: Boolean, ci: CallbackInfo) {
        LegacyClient.sort(menu, SortingMethod.VERTICAL, ctrl, shift)
        ci.cancel()
    }

    @Inject(method = ["doSortInRows"], at = [At("HEAD")], cancellable = true, require = 1)
    private fun legacyRows(menu: AbstractContainerMenu, ctrl: Boolean, shift: Boolean, ci: CallbackInfo) {
        LegacyClient.sort(menu, SortingMethod.HORIZONTAL, ctrl, shift)
        ci.cancel()
    }

    // Blocks the match shortcuts unless the client is ready and shortcuts are enabled.
    @Inject(method = ["doMoveMatch()V", "doThrowMatch()V"], at = [At("HEAD")], cancellable = true, require = 2)
    private fun legacyShortcutGate(ci: CallbackInfo) {
        // Either failing check cancels the action; only when both pass does the original move or
        // throw proceed.
        if (!LegacyClient.ready() || !LegacyClient.config().enabled("enableShortcuts")) ci.cancel()
    }
}
