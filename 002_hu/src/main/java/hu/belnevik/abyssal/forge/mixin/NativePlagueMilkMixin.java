/*
 * Replaces the one removeAllEffects call in the clear-all-effects consume effect. A milk bucket
 * removes every active effect except the Coralium plague, so milk cannot cure the plague. Any
 * other item that clears effects keeps the full removal. require = 1 makes applying the mixin fail
 * if that call is not found.
 */
package hu.belnevik.abyssal.forge.mixin;

import hu.belnevik.abyssal.forge.NativeCoraliumPlague;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ClearAllStatusEffectsConsumeEffect.class, remap = false)
public abstract class NativePlagueMilkMixin {
  @Redirect(
      method = "apply",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/world/entity/LivingEntity;removeAllEffects()Z"),
      require = 1)
  private boolean abyssal$originalMilkCure(
      LivingEntity entity, Level level, ItemStack containerItem, LivingEntity consumer) {
    if (!containerItem.is(Items.MILK_BUCKET)) return entity.removeAllEffects();
    boolean removed = false;
    // The effects are copied because removeEffect changes the live collection, and changing it
    // while iterating over it directly would fail.
    for (MobEffectInstance effect : List.copyOf(entity.getActiveEffects())) {
      // The |= makes the result true if any effect was removed, and false when only the plague, or
      // nothing, was active.
      if (!effect.is(NativeCoraliumPlague.holder()))
        removed |= entity.removeEffect(effect.getEffect());
    }
    return removed;
  }
}
