/*
 * Keeps the client recipe book's collection data empty. Updates and rebuilds are cancelled, no
 * recipe is flagged for highlighting, and both collection getters return an immutable empty list.
 */
package hu.belnevik.legacypreservation.a.mixin.client;

import java.util.List;

import net.minecraft.client.ClientRecipeBook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ClientRecipeBook.class, remap = false)
abstract class ClientRecipeBookPolicyMixin {
    @Inject(
            method = {"add", "addHighlight", "remove", "removeHighlight", "rebuildCollections"},
            at = @At("HEAD"),
            cancellable = true)
    private void legacyA$noCollections(CallbackInfo ci) {
        // With rebuildCollections cancelled, the collections are never rebuilt, and the getters
        // below never expose them anyway.
        ci.cancel();
    }

    @Inject(method = "willHighlight", at = @At("HEAD"), cancellable = true)
    private void legacyA$noHighlight(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }

    @Inject(method = {"getCollections", "getCollection"}, at = @At("HEAD"), cancellable = true)
    private void legacyA$emptyCollections(CallbackInfoReturnable<List<?>> cir) {
        // List.of() is immutable, so a caller that tries to add to the result gets an
        // UnsupportedOperationException.
        cir.setReturnValue(List.of());
    }
}
