/*
 * Cancels PlayerEvents.tickPlayerCaps at its head whenever the player is removed or dead or dying.
 */
package hu.belnevik.hexxit26.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips capability ticking while the player is dead or removed. */
@Pseudo
@Mixin(targets = "twilightforest.events.PlayerEvents", remap = false)
public abstract class TwilightDeadPlayerTickMixin {
    @Inject(method = "tickPlayerCaps", at = @At("HEAD"), cancellable = true,
            remap = false)
    private static void hexxit26$skipDeadPlayerAttachments(Player player,
                                                           CallbackInfo callback) {
        // Unlike the attachment hooks, this test does not look at the EntityData capability, so
        // ticking is skipped for such a player even when the capability is present.
        if (player.isRemoved() || player.isDeadOrDying()) callback.cancel();
    }
}
