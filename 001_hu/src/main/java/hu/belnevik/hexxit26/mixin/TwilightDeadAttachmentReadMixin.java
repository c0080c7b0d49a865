/*
 * For a removed or dying player whose entity lacks the EntityData capability, answers
 * TFDataAttachments.getOrCreate with a value from the caller's default supplier instead of the
 * normal lookup. @Pseudo allows targeting that class by name, and @Coerce lets the attachment type
 * parameter be matched as Object.
 */
package hu.belnevik.hexxit26.mixin;

import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hands dead or removed players without entity data a fresh default attachment. */
@Pseudo
@Mixin(targets = "twilightforest.init.TFDataAttachments", remap = false)
public abstract class TwilightDeadAttachmentReadMixin {
    @Inject(method = "getOrCreate", at = @At("HEAD"), cancellable = true, remap = false)
    private static void hexxit26$defaultClosedDeadPlayerData(Entity entity,
                                                             @Coerce Object type, Supplier<?> defaultSupplier,
                                                             CallbackInfoReturnable<Object> callback) {
        // This handler only returns the supplier's value and never stores it, so each such call
        // gets a new one.
        if (entity instanceof Player player
            && (player.isRemoved() || player.isDeadOrDying())
            && !player.getCapability(EntityDataCapabilityAccess.getCapability())
               .isPresent()) callback.setReturnValue(defaultSupplier.get());
    }
}
