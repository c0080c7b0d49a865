/*
 * Makes Vampiric.eligible the sole answer to whether a ToolItem supports, or accepts at the
 * enchanting table, the Vampiric enchantment; one handler serves both methods because they share a
 * signature.
 */
package hu.belnevik.hexxit26.mixin;

import dev.torretec.forgeweave.item.ToolItem;

import hu.belnevik.hexxit26.Vampiric;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets Vampiric's eligibility decide whether a ForgeWeave tool accepts it. */
@Mixin(value = ToolItem.class, remap = false)
public abstract class VampiricForgeweaveMixin {
    @Inject(method = {"supportsEnchantment", "canApplyAtEnchantingTable"}, at = @At("HEAD"),
            cancellable = true, require = 1)
    private void vampiric$allow(ItemStack stack, Holder<Enchantment> enchantment,
                                CallbackInfoReturnable<Boolean> result) {
        // The result is forced either way, so an eligible stack is accepted and an ineligible one
        // refused; other enchantments fall through to the original.
        if (enchantment.is(Vampiric.KEY))
            result.setReturnValue(Vampiric.eligible(stack));
    }
}
