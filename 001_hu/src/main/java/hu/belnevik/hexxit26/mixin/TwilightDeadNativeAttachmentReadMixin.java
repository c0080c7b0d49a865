/*
 * Guards NativeAttachments reads and writes for entities that are removed, or living and dying,
 * and have no EntityData capability: getAttached answers null and setAttached is cancelled before
 * it runs. Both handlers test the same condition, so reads and writes are blocked for exactly the
 * same entities.
 */
package hu.belnevik.hexxit26.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Returns no native attachment for dead or removed entities without entity data. */
@Pseudo
@Mixin(targets = "hu.belnevik.twilightforest.forge.attachment.NativeAttachments",
       remap = false)
public abstract class TwilightDeadNativeAttachmentReadMixin {
    @Inject(method = "getAttached", at = @At("HEAD"), cancellable = true,
            remap = false)
    private static void hexxit26$closedDeadPlayerAttachment(Entity entity, @Coerce Object type,
                                                            CallbackInfoReturnable<Object> callback) {
        // && binds tighter than ||, so any removed entity qualifies, while an entity still in the
        // world qualifies only if it is a LivingEntity that is dead or dying.
        if ((entity.isRemoved()
             || entity instanceof LivingEntity living && living.isDeadOrDying())
            && !entity.getCapability(EntityDataCapabilityAccess.getCapability())
               .isPresent()) callback.setReturnValue(null);
    }

    /** Drops attachment writes for dead or removed entities without entity data. */
    @Inject(method = "setAttached", at = @At("HEAD"), cancellable = true,
            remap = false)
    private static void hexxit26$ignoreClosedDeadPlayerTickWrite(Entity entity,
            @Coerce Object type, Object data, CallbackInfoReturnable<Object> callback) {
        // Setting the return value cancels the original, so no data is written for a qualifying
        // entity.
        if ((entity.isRemoved()
             || entity instanceof LivingEntity living && living.isDeadOrDying())
            && !entity.getCapability(EntityDataCapabilityAccess.getCapability())
               .isPresent()) callback.setReturnValue(null);
    }
}
