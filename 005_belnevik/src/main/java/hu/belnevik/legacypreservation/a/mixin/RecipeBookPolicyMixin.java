/*
 * Makes the recipe book always look closed and unfiltered, ignores every attempt to change its
 * settings, and reports default settings instead of the stored ones.
 */
package hu.belnevik.legacypreservation.a.mixin;

import net.minecraft.stats.RecipeBook;
import net.minecraft.stats.RecipeBookSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RecipeBook.class, remap = false)
abstract class RecipeBookPolicyMixin {
    /**
     * Setting a return value at HEAD skips the real body, so stored open or filtering flags are
     * never read.
     */
    @Inject(method = {"isOpen", "isFiltering"}, at = @At("HEAD"), cancellable = true)
    private void legacyA$closed(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }

    /**
     * Cancelling before the body runs means the stored settings never change.
     */
    @Inject(method = {"setOpen", "setFiltering", "setBookSettings", "setBookSetting"}, at = @At("HEAD"), cancellable = true)
    private void legacyA$ignoreSettings(CallbackInfo ci) {
        ci.cancel();
    }

    @Inject(method = "getBookSettings", at = @At("HEAD"), cancellable = true)
    private void legacyA$emptySettings(CallbackInfoReturnable<RecipeBookSettings> cir) {
        // Builds a new object on every call, so a caller that modifies the result cannot affect
        // later calls.
        cir.setReturnValue(new RecipeBookSettings());
    }
}
