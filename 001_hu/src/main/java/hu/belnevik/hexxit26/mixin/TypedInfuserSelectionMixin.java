/*
 * Adds two guards so that InfuserMenu.getAllEnchantments bounds what a player can change. Level
 * clicks on an enchantment outside that pool are answered with 0 before the original runs, and
 * canEnchant compares the menu's pending enchantments with those already on the stack, refusing
 * only raised levels outside the pool.
 */
package hu.belnevik.hexxit26.mixin;

import fuzs.enchantinginfuser.common.world.inventory.InfuserMenu;

import java.util.function.IntUnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Only enchantments the menu offers can have their level changed or be committed. */
@Mixin(value = InfuserMenu.class, remap = false)
public abstract class TypedInfuserSelectionMixin {
    @Inject(method = "clickEnchantmentLevelButton", at = @At("HEAD"), cancellable = true,
            require = 1)
    private void elison$offered(Holder<Enchantment> enchantment, IntUnaryOperator change,
                                CallbackInfoReturnable<Integer> result) {
        InfuserMenu menu = (InfuserMenu)(Object)this;
        // Returning 0 cancels the click, so the change operator is never applied to that
        // enchantment.
        if (!menu.getAllEnchantments().contains(enchantment))
            result.setReturnValue(0);
    }

    /** Refuses to enchant when a raised level belongs to an enchantment that is not offered. */
    @Inject(method = "canEnchant", at = @At("HEAD"), cancellable = true, require = 1)
    private void elison$commitPool(Player player,
                                   CallbackInfoReturnable<Boolean> result) {
        InfuserMenu menu = (InfuserMenu)(Object)this;
        ItemEnchantments existing =
                EnchantmentHelper.getEnchantmentsForCrafting(
                        menu.getEnchantableStack());
        // Kept or lowered levels pass, and an absent enchantment reads as level 0, so an unoffered
        // Mending 1 already on the item may stay at 1 but cannot go to 2; when nothing fails, the
        // original canEnchant still decides.
        for (Holder<Enchantment> enchantment : menu.getItemEnchantments()
                .keySet())
            if (menu.getItemEnchantments().getLevel(enchantment)
                > existing.getLevel(enchantment)
                && !menu.getAllEnchantments().contains(enchantment)) {
                result.setReturnValue(false);
                return;
            }
    }
}
