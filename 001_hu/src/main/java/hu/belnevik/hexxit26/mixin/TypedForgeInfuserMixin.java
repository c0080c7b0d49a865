/*
 * Rewrites the collection returned by ModEnchantmentHelper.getEnchantmentsForItem after the
 * original finishes: for a ToolItem stack only entries that are Vampiric.KEY are kept, and any
 * other item gets the original collection.
 */
package hu.belnevik.hexxit26.mixin;

import dev.torretec.forgeweave.item.ToolItem;

import fuzs.enchantinginfuser.common.util.ModEnchantmentHelper;

import hu.belnevik.hexxit26.Vampiric;

import java.util.Collection;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ForgeWeave tools are offered only Vampiric in the infuser; other items keep their enchantments.
 */
@Mixin(value = ModEnchantmentHelper.class, remap = false)
public abstract class TypedForgeInfuserMixin {
    @Inject(method = "getEnchantmentsForItem", at = @At("RETURN"), cancellable = true,
            require = 1)
    private static void elison$materialTools(RegistryAccess registries, ItemStack stack,
                                             TagKey<Enchantment> config, boolean ignoreTreasure,
                                             CallbackInfoReturnable<
                                                     Collection<Holder<Enchantment>>> result) {
        // The filter only removes entries, so Vampiric appears only if the original call already
        // offered it: Sharpness, Vampiric and Unbreaking become just Vampiric, while Sharpness
        // alone becomes an empty list.
        if (stack.getItem() instanceof ToolItem)
            result.setReturnValue(result.getReturnValue().stream()
                    .filter(enchantment -> enchantment.is(Vampiric.KEY)).toList());
    }
}
