/*
 * Brackets each server hurt call in a damage frame and routes its stages through PortDamageHooks.
 * The frame opens before the original method runs and closes in finally. Inside it, the port's
 * incoming stage can veto the Forge attack hook. The amount argument is replaced by the frame's
 * current damage before the invulnerability check. The armor and magic reductions are passed to
 * the hooks together with their inputs.
 */
package dev.torretec.forgeweave.forge.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.torretec.forgeweave.forge.damage.PortDamageHooks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = LivingEntity.class, remap = false)
abstract class DamageSequenceMixin {
    @WrapMethod(method = "hurtServer")
    private boolean portSequence(ServerLevel level, DamageSource source, float amount,
                                 Operation<Boolean> original) {
        var frame = PortDamageHooks.begin((LivingEntity) (Object) this, source, amount);
        // Stays false if the original throws, so end still runs and sees a failed hurt.
        boolean result = false;
        try {
            return result = original.call(level, source, amount);
        } finally {
            PortDamageHooks.end(frame, result);
        }
    }

    @WrapOperation(method = "hurtServer", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/common/ForgeHooks;onLivingAttack(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private boolean portIncoming(LivingEntity entity, DamageSource source, float amount,
                                 Operation<Boolean> original) {
        boolean vanilla = original.call(entity, source, amount);
        var frame = PortDamageHooks.current(entity);
        // Leaves the result alone in these cases: the hit was already cancelled, no frame exists,
        // or the hit would be ignored anyway through invulnerability, death, or fire resistance
        // against fire damage. So the incoming stage only sees hits that would land.
        if (!vanilla || frame == null || entity.isInvulnerableTo((ServerLevel) entity.level(), source)
                || entity.isDeadOrDying() || (source.is(DamageTypeTags.IS_FIRE)
                && entity.hasEffect(MobEffects.FIRE_RESISTANCE)))
            return vanilla;
        // incoming returns true to cancel, while this hook must return false to stop the hurt.
        return !PortDamageHooks.incoming(frame);
    }

    @ModifyVariable(method = "hurtServer", argsOnly = true, ordinal = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;isInvulnerableTo(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;)Z"))
    private float portAmount(float amount) {
        var frame = PortDamageHooks.current((LivingEntity) (Object) this);
        // Replaces the first float argument at the invulnerability check, so whatever the frame's
        // container holds by then becomes the amount for the rest of the method.
        return frame == null ? amount : frame.container.getNewDamage();
    }

    @WrapMethod(method = "getDamageAfterArmorAbsorb")
    private float portArmor(DamageSource source, float amount, Operation<Float> original) {
        // The hook receives both the incoming amount and the vanilla result, and its return value
        // replaces the vanilla result.
        return PortDamageHooks.armor((LivingEntity) (Object) this, amount,
                original.call(source, amount));
    }

    @WrapMethod(method = "getDamageAfterMagicAbsorb")
    private float portMagic(DamageSource source, float amount, Operation<Float> original) {
        // Same pattern as the armor step, applied to magic absorption.
        return PortDamageHooks.magic((LivingEntity) (Object) this, amount,
                original.call(source, amount));
    }
}
