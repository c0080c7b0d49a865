/*
 * Turns the per-player server recipe book into a stateless stub. Mutating, syncing, copying and
 * loading calls do nothing, and batch add and remove report zero changes. Every recipe counts as
 * contained, and packing always yields an empty record. Together these keep the book empty while
 * checks that go through contains still pass.
 */
package hu.belnevik.legacypreservation.a.mixin;

import java.util.List;

import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.stats.ServerRecipeBook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerRecipeBook.class, remap = false)
abstract class ServerRecipeBookPolicyMixin {
    @Inject(
            method = {
                    "add",
                    "remove",
                    "removeHighlight",
                    "addHighlight",
                    "sendInitialRecipeBook",
                    "copyOverData",
                    "loadUntrusted"
            },
            at = @At("HEAD"),
            cancellable = true)
    private void legacyA$noBookWork(CallbackInfo ci) {
        // Cancelling loadUntrusted and copyOverData as well as add and remove means no path can
        // put recipes into the book.
        ci.cancel();
    }

    @Inject(method = {"addRecipes", "removeRecipes"}, at = @At("HEAD"), cancellable = true)
    private void legacyA$noRecipeUpdates(CallbackInfoReturnable<Integer> cir) {
        // Reports that zero recipes changed, which matches the body being skipped.
        cir.setReturnValue(0);
    }

    @Inject(method = "contains", at = @At("HEAD"), cancellable = true)
    private void legacyA$manualRecipesAllowed(CallbackInfoReturnable<Boolean> cir) {
        // Answering true for any recipe lets checks that require an unlocked recipe succeed, even
        // though nothing is ever stored.
        cir.setReturnValue(true);
    }

    @Inject(method = "pack", at = @At("HEAD"), cancellable = true)
    private void legacyA$noRecipePersistence(
            CallbackInfoReturnable<ServerRecipeBook.Packed> cir
    ) {
        // Packs default settings with two empty lists, so saved data never holds any recipe.
        cir.setReturnValue(new ServerRecipeBook.Packed(new RecipeBookSettings(), List.of(), List.of()));
    }
}
