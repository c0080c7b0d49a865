/*
 * JEI entry point that wires up this module's categories, catalysts and recipes. Every
 * registration hook returns early when aoa3's infusion_table item is not in the item registry, so
 * nothing is registered without that mod. It registers the infusion category and one utility
 * category per Machine, with station items as catalysts. It then adds recipes from
 * AoaInfusionRecipes and AoaMachineDisplays, and finally an information page for each creation
 * slab.
 */
package hu.belnevik.hexxit26.jei.aoa;

import hu.belnevik.aoa.AoaCreation;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.vanilla.IJeiIngredientInfoRecipe;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class AoaMachineJeiPlugin implements IModPlugin {

    static final String TEXT = "hexxit26.jei.aoa.";

    /**
     * Every item and display id in this module goes through here and is placed in the aoa3
     * namespace.
     */
    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("aoa3", path);
    }

    static Item item(String path) {
        return BuiltInRegistries.ITEM.getValue(id(path));
    }

    /**
     * The infusion_table id is used as the marker for the whole mod, and all three registration
     * hooks check it.
     */
    private static boolean aoaAvailable() {
        return BuiltInRegistries.ITEM.containsKey(id("infusion_table"));
    }

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("hexxit26", "aoa_machine_views");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        if (!aoaAvailable()) {
            return;
        }
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(new AoaInfusionCategory(guiHelper));
        // One utility category is registered per Machine constant, in enum order, after the
        // infusion category.
        for (AoaMachineDisplays.Machine machine : AoaMachineDisplays.Machine.values()) {
            registration.addRecipeCategories(new AoaUtilityCategory(machine, guiHelper));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        if (!aoaAvailable()) {
            return;
        }
        registration.addCraftingStation(AoaInfusionCategory.TYPE, item("infusion_table"));
        for (AoaMachineDisplays.Machine machine : AoaMachineDisplays.Machine.values()) {
            // STONES uses infusion_table as its station, so that item is a catalyst for both the
            // infusion and infusion stone categories.
            registration.addCraftingStation(AoaUtilityCategory.type(machine), item(machine.station));
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (!aoaAvailable()) {
            return;
        }
        // read returns an empty list when recipes are not yet synced, so the infusion category may
        // receive no recipes at this point.
        registration.addRecipes(AoaInfusionCategory.TYPE, AoaInfusionRecipes.read());
        for (AoaMachineDisplays.Machine machine : AoaMachineDisplays.Machine.values()) {
            registration.addRecipes(AoaUtilityCategory.type(machine), AoaMachineDisplays.recipes(machine));
        }

        IIngredientManager ingredients = registration.getIngredientManager();
        List<IJeiIngredientInfoRecipe> slabInfo = new ArrayList<>();
        // Uses the same slab list as the creation displays, so every slab with a display also gets
        // an information page. Slabs that produce no typed ingredient are skipped.
        for (AoaCreation.Slab slab : AoaMachineDisplays.creationSlabs()) {
            ingredients.createTypedIngredient(VanillaTypes.ITEM_STACK, new ItemStack(slab), true)
                .ifPresent(ingredient -> slabInfo.add(new CreationSlabInfo(ingredient, slab)));
        }
        registration.addRecipes(RecipeTypes.INFORMATION, slabInfo);
    }

    /**
     * Information recipe that pairs one slab stack with the creation lines built by
     * AoaMachineDisplays.creationInfo.
     */
    private record CreationSlabInfo(ITypedIngredient<ItemStack> ingredient, AoaCreation.Slab slab)
            implements IJeiIngredientInfoRecipe {

        @Override
        public List<ITypedIngredient<?>> getIngredients() {
            return List.of(ingredient);
        }

        @Override
        public List<FormattedText> getDescription() {
            // List.copyOf widens the List<Component> to the List<FormattedText> the interface
            // requires, since Component is a FormattedText.
            return List.copyOf(AoaMachineDisplays.creationInfo(slab));
        }
    }
}
