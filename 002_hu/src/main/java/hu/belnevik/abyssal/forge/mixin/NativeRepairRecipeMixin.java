/*
 * Injects at the head of canCombine and forces false whenever either stack passes
 * NativeCatalystRules.gem, so the crafting-grid repair recipe never pairs such items. When neither
 * stack matches, no return value is set and the vanilla check decides.
 */
package hu.belnevik.abyssal.forge.mixin;

import hu.belnevik.abyssal.forge.NativeCatalystRules;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RepairItemRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RepairItemRecipe.class, remap = false)
public abstract class NativeRepairRecipeMixin {
  @Inject(
      method = "canCombine",
      at = @At("HEAD"),
      cancellable = true,
      remap = false)
  private static void abyssalNoRepair(ItemStack first, ItemStack second, CallbackInfoReturnable<Boolean> reply) {
    if (NativeCatalystRules.gem(first) || NativeCatalystRules.gem(second)) reply.setReturnValue(false);
  }
}
