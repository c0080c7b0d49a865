/*
 * Hooks the start of the crafting grid's change handler so that RecipeChoices can fill the result
 * slot itself. When it reports that it did, the vanilla body is skipped; otherwise the vanilla
 * update runs as usual.
 */
package hu.belnevik.qol.recipes.mixin;

import hu.belnevik.qol.recipes.RecipeChoices;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CraftingMenu.class, remap = false)
public abstract class CraftingMenuMixin {
    /**
     * Injecting at HEAD makes the decision before vanilla computes or writes any result for the
     * changed grid.
     */
    @Inject(method = "slotChangedCraftingGrid", at = @At("HEAD"), cancellable = true, remap = false)
    private static void preserveChoice(AbstractContainerMenu menu, ServerLevel level, Player player, CraftingContainer crafting,
            ResultContainer result, RecipeHolder<CraftingRecipe> vanillaRecipe, CallbackInfo ci) {
        // The vanilla recipe argument is not passed on, and cancelling skips the whole vanilla
        // update for this change.
        if (RecipeChoices.overrideNative(menu, level, player, crafting, result)) ci.cancel();
    }
}
