/*
 * Hides the recipe book panel for good: isVisible always answers false. Calls that would show,
 * toggle, tick, refresh or fill a ghost recipe are skipped after the shadowed visible flag is
 * cleared.
 */
package hu.belnevik.legacypreservation.a.mixin.client;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RecipeBookComponent.class, remap = false)
abstract class RecipeBookComponentMixin {
    /**
     * Shadow of the component's own visibility flag, written so the field agrees with the forced
     * isVisible result.
     */
    @Shadow
    private boolean visible;

    @Inject(method = "isVisible", at = @At("HEAD"), cancellable = true)
    private void legacyA$neverVisible(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }

    @Inject(
            method = {
                    "setVisible",
                    "toggleVisibility",
                    "tick",
                    "recipesUpdated",
                    "fillGhostRecipe(Lnet/minecraft/world/item/crafting/display/RecipeDisplay;)V"
            },
            at = @At("HEAD"),
            cancellable = true)
    private void legacyA$noBookUiWork(CallbackInfo ci) {
        // Clearing the real field keeps code that reads visible directly, rather than through
        // isVisible, in agreement with the forced false.
        this.visible = false;
        ci.cancel();
    }
}
