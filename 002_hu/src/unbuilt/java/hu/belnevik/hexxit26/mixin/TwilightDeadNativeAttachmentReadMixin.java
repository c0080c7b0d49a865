/*
 * Cuts short the static read and write methods of a pseudo-targeted attachment class for players
 * that are removed or dying and no longer expose the entity data capability. Both handlers use the
 * same guard, and when it fails the original method runs unchanged.
 */
package hu.belnevik.hexxit26.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "hu.belnevik.twilightforest.forge.attachment.NativeAttachments", remap = false)
public abstract class TwilightDeadNativeAttachmentReadMixin {
    // A removed or dying player whose entity data capability is gone reads as having no attachment.
    @Inject(method = "getAttached", at = @At("HEAD"), cancellable = true, remap = false)
    private static void hexxit26$closedDeadPlayerAttachment(
            Entity entity,
            @Coerce Object type,
            CallbackInfoReturnable<Object> callback
    ) {
        // Only removed or dying players reach the capability query, and a dead player that still
        // has the capability falls through.
        if (entity instanceof Player player
                && (player.isRemoved() || player.isDeadOrDying())
                && !player.getCapability(EntityDataCapabilityAccess.getCapability()).isPresent()) {
            // Setting a return value on the cancellable callback skips the original body.
            callback.setReturnValue(null);
        }
    }

    // Writes to such a player are skipped instead of touching the missing capability.
    @Inject(method = "setAttached", at = @At("HEAD"), cancellable = true, remap = false)
    private static void hexxit26$ignoreClosedDeadPlayerTickWrite(
            Entity entity,
            @Coerce Object type,
            Object value,
            CallbackInfoReturnable<Object> callback
    ) {
        if (entity instanceof Player player
                && (player.isRemoved() || player.isDeadOrDying())
                && !player.getCapability(EntityDataCapabilityAccess.getCapability()).isPresent()) {
            // The write is dropped and callers of setAttached receive null.
            callback.setReturnValue(null);
        }
    }
}
