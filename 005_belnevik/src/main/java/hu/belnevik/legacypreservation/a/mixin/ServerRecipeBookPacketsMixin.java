/*
 * Drops three kinds of recipe-book packet the server receives: placing a recipe, changing book
 * settings, and marking a recipe seen. Each handler is cancelled at HEAD before it does any work.
 */
package hu.belnevik.legacypreservation.a.mixin;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerGamePacketListenerImpl.class, remap = false)
abstract class ServerRecipeBookPacketsMixin {
    @Inject(
            method = {
                    "handlePlaceRecipe",
                    "handleRecipeBookChangeSettingsPacket",
                    "handleRecipeBookSeenRecipePacket"
            },
            at = @At("HEAD"),
            cancellable = true)
    private void legacyA$disabledBookPacket(CallbackInfo ci) {
        // These handlers return void, so cancelling skips their whole body.
        ci.cancel();
    }
}
