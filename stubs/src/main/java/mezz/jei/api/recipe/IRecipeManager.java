// Stand-in for JEI's IRecipeManager: looks up recipe types by id.
package mezz.jei.api.recipe;

import java.util.Optional;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.resources.Identifier;

public interface IRecipeManager {
    Optional<IRecipeType<?>> getRecipeType(Identifier id);

    <T> void addRecipes(IRecipeType<T> type, java.util.List<T> recipes);

    <T> void hideRecipes(IRecipeType<T> type, java.util.Collection<T> recipes);

    <R> IRecipeLookup<R> createRecipeLookup(IRecipeType<R> type);
}
