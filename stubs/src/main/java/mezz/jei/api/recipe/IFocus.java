// Stand-in for JEI's IFocus: an ingredient looked up in one role.
package mezz.jei.api.recipe;

public interface IFocus<V> {
    RecipeIngredientRole getRole();
}
