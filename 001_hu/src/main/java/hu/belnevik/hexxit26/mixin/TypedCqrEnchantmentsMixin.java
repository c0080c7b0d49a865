/*
 * Replaces the answers of supportsEnchantment and isPrimaryItemFor on the listed item classes with
 * a check against the enchantment's own data. Both hooks set the result at the head, so the
 * original methods never run; require = 1 makes a missing injection point an error instead of a
 * silent skip.
 */
package hu.belnevik.hexxit26.mixin;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Decides enchantability of these items by each enchantment's supported and primary items. */
@Mixin(targets = {"com.example.chocolatequest.item.BullBattleAxeItem",
                  "com.example.chocolatequest.item.CQArmorItem",
                  "com.example.chocolatequest.item.DaggerItem",
                  "com.example.chocolatequest.item.GreatswordItem",
                  "com.example.chocolatequest.item.ItemMusketKnife",
                  "com.example.chocolatequest.item.SpearItem",
                  "com.example.chocolatequest.item.sword.CQSwordItem"},
       remap = false)
public abstract class TypedCqrEnchantmentsMixin {
    @Inject(method = "supportsEnchantment", at = @At("HEAD"), cancellable = true,
            require = 1)
    private void elison$supported(ItemStack stack, Holder<Enchantment> enchantment,
                                  CallbackInfoReturnable<Boolean> result) {
        // The stack's item holder must be in the enchantment's supported item set; an enchantment
        // whose set holds only swords, for example, returns false for an armor item of these
        // classes.
        result.setReturnValue(enchantment.value().getSupportedItems()
                              .contains(stack.typeHolder()));
    }

    @Inject(method = "isPrimaryItemFor", at = @At("HEAD"), cancellable = true,
            require = 1)
    private void elison$primary(ItemStack stack, Holder<Enchantment> enchantment,
                                CallbackInfoReturnable<Boolean> result) {
        Enchantment value = enchantment.value();
        Optional<HolderSet<Item>> primary =
                value.definition().primaryItems();
        // Primary also requires support; with no primary set defined every supported item counts
        // as primary, otherwise the stack must be in that set as well.
        result.setReturnValue(value.getSupportedItems()
                .contains(stack.typeHolder())
                && (primary.isEmpty() || stack.is(primary.get())));
    }
}
