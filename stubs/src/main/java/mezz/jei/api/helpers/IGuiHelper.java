// Stand-in for JEI's IGuiHelper: ready-made drawables for categories.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawable createDrawableItemLike(ItemLike item);
    IDrawable getRecipeArrow();

    IDrawable getRecipeFlameFilled();

    IDrawable createDrawableItemStack(net.minecraft.world.item.ItemStack stack);

    <V> IDrawable createDrawableIngredient(mezz.jei.api.ingredients.IIngredientType<V> type, V ingredient);
    IDrawable getSlotDrawable();
}
