/*
 * Cancels initButton at HEAD on every screen derived from AbstractRecipeBookScreen, so nothing
 * that method would add to the screen is ever created.
 */
package hu.belnevik.legacypreservation.a.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbstractRecipeBookScreen.class, remap = false)
abstract class RecipeBookScreenMixin {
    @Inject(method = "initButton", at = @At("HEAD"), cancellable = true)
    private void legacyA$noBookButtonOrWidget(CallbackInfo ci) {
        ci.cancel();
    }
}
