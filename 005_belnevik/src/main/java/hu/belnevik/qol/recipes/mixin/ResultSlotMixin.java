/*
 * Lets RecipeChoices supply the leftover items when a crafted result is taken. A null answer
 * leaves vanilla's own remainder logic in place.
 */
package hu.belnevik.qol.recipes.mixin;

import hu.belnevik.qol.recipes.RecipeChoices;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ResultSlot.class, remap = false)
public abstract class ResultSlotMixin {
    /**
     * Shadows the slot's player field so the lookup knows whose crafting this is.
     */
    @Shadow @Final private Player player;

    @Inject(method = "getRemainingItems", at = @At("HEAD"), cancellable = true, remap = false)
    private void chosenRemainder(CraftingInput input, Level level, CallbackInfoReturnable<NonNullList<ItemStack>> callback) {
        // This runs at HEAD, so a non-null list can replace the remainder before vanilla computes
        // one.
        NonNullList<ItemStack> remaining = RecipeChoices.remaining(player, input);
        // Setting the return value on the cancellable callback returns this list at once, while
        // null falls through to vanilla.
        if (remaining != null) callback.setReturnValue(remaining);
    }
}
