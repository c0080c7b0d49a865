// Stand-in for JEI's IRecipesGui: opens the recipe view.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.types.IRecipeType;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);

    void showTypes(List<IRecipeType<?>> types);
}
