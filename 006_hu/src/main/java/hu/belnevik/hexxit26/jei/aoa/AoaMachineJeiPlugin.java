/*
 * Registers JEI categories, crafting stations and recipes for the AoA infusion table and for each
 * view in ACTIVE_VIEWS, adds information pages for creation slabs, and hides helper items from the
 * ingredient list. Every callback returns at once unless aoa3:infusion_table is registered, so
 * without it JEI gets nothing from this plugin. The same view list drives categories, stations and
 * recipes, so each category gets a matching station and recipe list from AoaUtilityCategory and
 * AoaMachineDisplays.
 */
package hu.belnevik.hexxit26.jei.aoa;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaCreation;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.vanilla.IJeiIngredientInfoRecipe;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** JEI supplier for the AoA station views Hexxit wishes to expose. */
@JeiPlugin
public final class AoaMachineJeiPlugin implements IModPlugin {
    static final String TEXT = "hexxit26.jei.aoa.";
    /**
     * Adding a machine here adds its category, station and recipes together; it needs a station
     * path and recipes in AoaMachineDisplays.
     */
    private static final List<AoaMachineDisplays.Machine> ACTIVE_VIEWS = List.of(
        AoaMachineDisplays.Machine.STONES, AoaMachineDisplays.Machine.CREATION);

    /**
     * All lookups here use the aoa3 namespace, e.g. id("infusion_table") is aoa3:infusion_table.
     */
    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("aoa3", path);
    }

    /**
     * Only used after aoaAvailable passes; unlike addIfRegistered, it does not check that the path
     * is registered.
     */
    static Item item(String path) {
        return BuiltInRegistries.ITEM.getValue(id(path));
    }

    /**
     * The single infusion_table item stands in for all of aoa3: if it alone is missing, nothing is
     * registered.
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
        if (!aoaAvailable()) return;
        var guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(new AoaInfusionCategory(guiHelper));
        for (var machine : ACTIVE_VIEWS) {
            registration.addRecipeCategories(new AoaUtilityCategory(machine, guiHelper));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        if (!aoaAvailable()) return;
        registration.addCraftingStation(AoaInfusionCategory.TYPE, item("infusion_table"));
        for (var machine : ACTIVE_VIEWS) {
            registration.addCraftingStation(AoaUtilityCategory.type(machine), item(machine.station));
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (!aoaAvailable()) return;
        registration.addRecipes(AoaInfusionCategory.TYPE, AoaInfusionRecipes.read());
        for (var machine : ACTIVE_VIEWS) {
            registration.addRecipes(AoaUtilityCategory.type(machine), AoaMachineDisplays.recipes(machine));
        }

        // Creation slab explanations go to JEI's information pages.
        var ingredientManager = registration.getIngredientManager();
        // Slabs for which createTypedIngredient returns empty are skipped rather than getting a
        // page with no ingredient.
        var slabInfo = new ArrayList<IJeiIngredientInfoRecipe>();
        for (var slab : AoaMachineDisplays.creationSlabs()) {
            ingredientManager.createTypedIngredient(VanillaTypes.ITEM_STACK, new ItemStack(slab), true)
                .ifPresent(ingredient -> slabInfo.add(new CreationSlabInfo(ingredient, slab)));
        }
        registration.addRecipes(RecipeTypes.INFORMATION, slabInfo);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Removed from the runtime ingredient list only, so the items stay registered in the game.
        if (!aoaAvailable()) return;
        // Hide helper items from the ingredient list.
        var hiddenHelpers = new ArrayList<ItemStack>();
        for (var path : List.of("extraction_device", "stone_bowl", "diamond_bowl",
            "rune_shrine", "rune_randomizer", "charged_rune", "pure_water_stone")) {
            addIfRegistered(hiddenHelpers, path);
        }
        // Two prefixes times four parts give eight names, e.g. extraction_helmet through
        // runation_boots.
        for (var rune : List.of("extraction", "runation")) {
            for (var part : List.of("helmet", "chestplate", "legs", "boots")) {
                addIfRegistered(hiddenHelpers, rune + "_" + part);
            }
        }
        // Each rune gives two names: its name plus _rune, and rune_post_ plus its name.
        for (var rune : AoAUtilityBlocks.RUNES) {
            addIfRegistered(hiddenHelpers, rune.name() + "_rune");
            addIfRegistered(hiddenHelpers, "rune_post_" + rune.name());
        }
        runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hiddenHelpers);
    }

    /**
     * getOptional makes a missing path add nothing instead of failing.
     */
    private static void addIfRegistered(List<ItemStack> output, String path) {
        BuiltInRegistries.ITEM.getOptional(id(path))
            .ifPresent(item -> output.add(new ItemStack(item)));
    }

    /**
     * One information page: the slab's stack as its only ingredient and the text
     * AoaMachineDisplays.creationInfo gives for that slab.
     */
    private record CreationSlabInfo(
        ITypedIngredient<ItemStack> ingredient,
        AoaCreation.Slab slab
    ) implements IJeiIngredientInfoRecipe {
        @Override
        public List<ITypedIngredient<?>> getIngredients() {
            return List.of(ingredient);
        }

        @Override
        public List<FormattedText> getDescription() {
            return List.copyOf(AoaMachineDisplays.creationInfo(slab));
        }
    }
}
