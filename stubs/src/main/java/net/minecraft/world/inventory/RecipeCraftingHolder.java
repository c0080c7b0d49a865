// Stand-in for Minecraft's RecipeCraftingHolder: a result container that remembers the recipe used;
// with limited crafting on, only recipes in the player's book may be used.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.gamerules.GameRules;

public interface RecipeCraftingHolder {
    void setRecipeUsed(RecipeHolder<?> recipe);

    RecipeHolder<?> getRecipeUsed();

    default boolean setRecipeUsed(ServerPlayer player, RecipeHolder<?> recipe) {
        if (recipe.value().isSpecial() || !player.level().getGameRules().get(GameRules.LIMITED_CRAFTING)
                || player.getRecipeBook().contains(recipe.id())) {
            setRecipeUsed(recipe);
            return true;
        }
        return false;
    }
}
