// Stand-in for JEI's IModPlugin: a plugin's id and the hooks JEI calls (JEI is absent, so none are called).
package mezz.jei.api;

import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;

public interface IModPlugin {
    Identifier getPluginUid();

    default void registerCategories(mezz.jei.api.registration.IRecipeCategoryRegistration registration) {}
    default void registerRecipeCatalysts(mezz.jei.api.registration.IRecipeCatalystRegistration registration) {}
    default void registerRecipes(mezz.jei.api.registration.IRecipeRegistration registration) {}
    default void registerGuiHandlers(mezz.jei.api.registration.IGuiHandlerRegistration registration) {}

    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) {}

    default void onRuntimeUnavailable() {}
}
