/*
 * Replaces the result of wantsToStopRiding with LegacyTechnicalClient.dismountDown() and skips the
 * vanilla body, but only when the policy enables a separate dismount key and the player is the
 * client's own local player.
 */
package hu.belnevik.legacytechnical.mixin.client;

import hu.belnevik.legacytechnical.TechnicalPolicy;
import hu.belnevik.legacytechnical.client.LegacyTechnicalClient;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Uses the dedicated binding for the local client player's step-off request,
 * leaving every other caller of {@code Player.wantsToStopRiding()} native.
 */
@Mixin(Player.class)
public abstract class PlayerDismountMixin {
    @Inject(method = "wantsToStopRiding", at = @At("HEAD"), cancellable = true, require = 1)
    private void legacy$independentDismountKey(CallbackInfoReturnable<Boolean> callback) {
        // The cast to Object allows the mixin instance to be compared with the client's player
        // field. Any other player instance falls through to vanilla.
        if (TechnicalPolicy.get().separateDismountKey()
                && (Object) this == Minecraft.getInstance().player) {
            callback.setReturnValue(LegacyTechnicalClient.dismountDown());
        }
    }
}
