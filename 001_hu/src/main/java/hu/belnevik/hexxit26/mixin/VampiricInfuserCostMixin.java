/*
 * Replaces the call to EnchantmentCostHelper.getScalingEnchantmentCosts inside
 * InfuserMenu.getScaledEnchantmentCosts with a wrapper that falls back to a second calculation
 * when the first gives 0 and the pool holds Vampiric.
 */
package hu.belnevik.hexxit26.mixin;

import fuzs.enchantinginfuser.common.util.EnchantmentCostHelper;
import fuzs.enchantinginfuser.common.world.inventory.InfuserMenu;

import hu.belnevik.hexxit26.Vampiric;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Keeps the scaled cost above zero when Vampiric is in the pool. */
@Mixin(value = InfuserMenu.class, remap = false)
public abstract class VampiricInfuserCostMixin {
    @Redirect(method = "getScaledEnchantmentCosts", require = 1,
              at = @At(value = "INVOKE", target =
                  "Lfuzs/enchantinginfuser/common/util/EnchantmentCostHelper;"
                  + "getScalingEnchantmentCosts(Ljava/util/Collection;"
                  + "Ljava/util/Collection;)I"))
    private int vampiric$finiteCost(Collection<Holder<Enchantment>> enchantments,
                                    Collection<String> incompatible) {
        int cost = EnchantmentCostHelper.getScalingEnchantmentCosts(
                enchantments, incompatible);
        // A nonzero cost, or a pool without Vampiric, is returned untouched.
        if (cost != 0 || !enchantments.stream().anyMatch(enchantment ->
                enchantment.is(Vampiric.KEY))) return cost;
        // Otherwise the cost is recomputed with an empty incompatible collection and raised to at
        // least 1: if that gives 5 the result is 5, and if it also gives 0 the result is 1.
        return Math.max(1, EnchantmentCostHelper.getScalingEnchantmentCosts(
                enchantments, List.of()));
    }
}
