/*
 * JEI plugin that keeps the current JEI runtime in a static field so that handbook code can open
 * JEI views. show opens the recipes that use a stack or produce it. rituals opens the recipe type
 * with the ritual id. Both return false without doing anything while no runtime is available.
 */
package hu.belnevik.hexxit26.handbook;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class HandbookJei implements IModPlugin {
    /**
     * Null until JEI reports its runtime, and reset to null when JEI reports it unavailable.
     */
    public static IJeiRuntime runtime;

    @Override public Identifier getPluginUid(){ return Identifier.parse("hexxit26:handbook_links"); }
    @Override public void onRuntimeAvailable(IJeiRuntime jeiRuntime){ runtime = jeiRuntime; }
    @Override public void onRuntimeUnavailable(){ runtime = null; }

    public static boolean show(ItemStack stack, boolean ingredient){
        if (runtime == null || stack.isEmpty()) return false;
        runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory()
                .createFocus(ingredient ? RecipeIngredientRole.INPUT : RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
        return true;
    }

    public static boolean rituals(){
        if (runtime == null) return false;
        var ritual = runtime.getRecipeManager().getRecipeType(Identifier.parse("abyssalcraft:necronomicon_ritual"));
        // False when no recipe type is registered under this id.
        if (ritual.isEmpty()) return false;
        runtime.getRecipesGui().showTypes(List.of(ritual.get()));
        return true;
    }
}
