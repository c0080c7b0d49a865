/*
 * Feeds the final damage of a hit back into the damage frame of the entity being hurt, and closes
 * the health phase when the hurt method returns. It targets both LivingEntity and Player so that
 * the hook applies to each class's actuallyHurt.
 */
package dev.torretec.forgeweave.forge.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.torretec.forgeweave.forge.damage.PortDamageHooks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = {LivingEntity.class, Player.class}, remap = false)
abstract class DamageFinalMixin {
    @WrapOperation(method = "actuallyHurt", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/common/ForgeHooks;onLivingDamage(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;F)F"))
    private float portFinal(LivingEntity entity, DamageSource source, float amount,
                            Operation<Float> original) {
        // Forge's hook runs first, so the frame sees the amount after Forge's listeners.
        float result = original.call(entity, source, amount);
        var frame = PortDamageHooks.current(entity);
        if (frame != null) {
            // Negative results are stored as 0, e.g. -1.5 becomes 0.0. Health counts as changed
            // only for a positive result.
            frame.container.setNewDamage(Math.max(0.0f, result));
            frame.healthChanged = result > 0.0f;
        }
        return result;
    }

    @Inject(method = "actuallyHurt", at = @At("RETURN"))
    private void portAfterHealth(ServerLevel level, DamageSource source, float amount,
                                 CallbackInfo info) {
        // The cast through Object is needed because the mixin class is not a LivingEntity at
        // compile time. This runs on every return path.
        PortDamageHooks.afterHealth((LivingEntity) (Object) this);
    }
}
