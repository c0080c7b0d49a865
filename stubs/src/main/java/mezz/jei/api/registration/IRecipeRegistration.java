// Stand-in for JEI's IRecipeRegistration: where plugins add recipes and information pages.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public interface IRecipeRegistration {
    <T> void addRecipes(IRecipeType<T> type, List<? extends T> recipes);
    void addIngredientInfo(ItemLike item, Component... description);

    void addItemStackInfo(net.minecraft.world.item.ItemStack stack, Component... description);
    IIngredientManager getIngredientManager();
}
