// Stand-in for JEI's IJeiRuntime: the running JEI, handed to plugins once it is ready.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();

    IRecipeManager getRecipeManager();

    IIngredientManager getIngredientManager();
}
