/*
 * Registers the necronomicon ritual category with JEI, adds every book as a catalyst, and supplies
 * the displays that RitualDisplay.load builds. JEI calls registerCategories before
 * registerRecipes, so the category for RitualCategory.TYPE exists by the time its recipes are
 * added.
 */
package hu.belnevik.abyssal.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.Identifier;

@JeiPlugin
public final class AbyssalRitualPlugin implements IModPlugin {
    @Override
    public Identifier getPluginUid() {
        return Identifier.parse("abyssalcraft:native_rituals");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new RitualCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Every book tier is a catalyst, so looking up any one book lists all rituals, not only
        // those of its own tier.
        RitualDisplay.books().forEach(book -> registration.addCraftingStation(RitualCategory.TYPE, book));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(RitualCategory.TYPE, RitualDisplay.load());
    }
}
