// Stand-in for JEI's IRecipeCatalystRegistration: where plugins name the stations of a recipe type.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addCraftingStation(IRecipeType<?> type, ItemLike... stations);

    void addCraftingStation(IRecipeType<?> type, net.minecraft.world.item.ItemStack... stations);
}
