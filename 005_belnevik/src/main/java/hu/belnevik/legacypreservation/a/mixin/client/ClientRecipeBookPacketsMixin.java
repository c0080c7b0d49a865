/*
 * Ignores the recipe-book packets the client receives: added and removed recipes, book settings,
 * and recipe placement. Each handler is cancelled at HEAD, so none of them reaches the client
 * recipe book.
 */
package hu.belnevik.legacypreservation.a.mixin.client;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientPacketListener.class, remap = false)
abstract class ClientRecipeBookPacketsMixin {
    @Inject(
            method = {
                    "handleRecipeBookAdd",
                    "handleRecipeBookRemove",
                    "handleRecipeBookSettings",
                    "handlePlaceRecipe"
            },
            at = @At("HEAD"),
            cancellable = true)
    private void legacyA$noBookPacketsOrToasts(CallbackInfo ci) {
        // All four handlers return void, so one cancelling callback can serve them all.
        ci.cancel();
    }
}
