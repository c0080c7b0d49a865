// Stand-in for JEI's IIngredientManager: the ingredients JEI lists.
package mezz.jei.api.runtime;

import java.util.Collection;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

public interface IIngredientManager {
    <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> type, V ingredient, boolean normalize);
    <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);
}
