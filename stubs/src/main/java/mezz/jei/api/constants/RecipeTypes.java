// Stand-in for JEI's RecipeTypes: JEI's own recipe types.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.recipe.vanilla.IJeiIngredientInfoRecipe;

public final class RecipeTypes {
    public static final IRecipeType<IJeiIngredientInfoRecipe> INFORMATION =
            IRecipeType.create("jei", "information", IJeiIngredientInfoRecipe.class);

    private RecipeTypes() {}
}
