/*
 * Makes canCombine return false before its own checks whenever either item is a finite staff, so
 * the crafting-grid repair recipe never merges a finite staff with anything. For all other pairs,
 * the original method decides as usual.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.FiniteStaffCharges;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RepairItemRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Finite staffs cannot be combined by the crafting repair recipe. */
@Mixin(RepairItemRecipe.class)
abstract class FiniteStaffCraftingRepair {
    @Inject(method = "canCombine", at = @At("HEAD"), cancellable = true)
    private static void aoa3$preserveStaffBudget(ItemStack first, ItemStack second,
                                                 CallbackInfoReturnable<Boolean> callback) {
        if (FiniteStaffCharges.isFiniteStaff(first) || FiniteStaffCharges.isFiniteStaff(second)) {
            callback.setReturnValue(false);
        }
    }
}
