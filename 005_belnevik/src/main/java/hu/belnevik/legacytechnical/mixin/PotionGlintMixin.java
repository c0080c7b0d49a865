/*
 * Post-processes ItemStack.hasFoil: a vanilla false becomes true for potion items whose contents
 * carry effects, unless the stack has its own glint override component.
 */
package hu.belnevik.legacytechnical.mixin;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.PotionContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Gives every effect-bearing potion item the enchantment foil unless a glint override is set.
@Mixin(ItemStack.class)
public abstract class PotionGlintMixin {
    @Inject(method = "hasFoil", at = @At("RETURN"), cancellable = true, require = 1)
    private void legacy$effectPotionFoil(CallbackInfoReturnable<Boolean> callback) {
        ItemStack stack = (ItemStack)(Object) this;
        // A vanilla true is never changed, and any explicit override, true or false, wins. A
        // missing contents component counts as EMPTY, which has no effects, so a potion item
        // without contents stays unlit.
        if (!callback.getReturnValue()
            && stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE) == null
            && stack.getItem() instanceof PotionItem
            && stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).hasEffects()) {
            callback.setReturnValue(true);
        }
    }
}
