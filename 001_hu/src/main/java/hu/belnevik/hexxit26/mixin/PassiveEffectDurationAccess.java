/*
 * Gives write access to a MobEffectInstance's duration field through a generated setter, called
 * after casting an instance to this interface.
 */
package hu.belnevik.hexxit26.mixin;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = MobEffectInstance.class, remap = false)
public interface PassiveEffectDurationAccess {
    @Accessor("duration")
    void hexxit$setPassiveDuration(int duration);
}
