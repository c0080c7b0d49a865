// Stand-in for JEI's RecipeIngredientRole: what part an ingredient plays in a recipe.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole { INPUT, OUTPUT, CATALYST, CRAFTING_STATION, RENDER_ONLY }
