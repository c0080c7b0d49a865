/*
 * Passes every effect added to a living entity through PackAugments.incomingEffect first, so a
 * worn Alchemical Lining shortens incoming poison. The incoming instance itself is left unchanged.
 */
package hu.belnevik.hexxit26.mixin;

import hu.belnevik.hexxit26.PackAugments;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class AlchemicalLiningEffectMixin {
    @ModifyVariable(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), argsOnly = true)
    private MobEffectInstance hexxit$lining(MobEffectInstance incoming) {
        return PackAugments.incomingEffect((LivingEntity) (Object) this, incoming);
    }
}
