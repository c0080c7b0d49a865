/*
 * Adds JEI views for AoA machines, but only when the aoa3 item registry has an infusion table.
 * Categories, crafting stations and recipes are registered for the infusion view and for each
 * machine in ACTIVE_VIEWS. They share type keys, so each station and recipe list ends up in its
 * own category. Creation slabs get information entries, and once the runtime is ready, machine,
 * armour, rune and helper items are hidden from the ingredient list. Every hook repeats the
 * availability check, so none of them looks up items that are absent.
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
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.vanilla.IJeiIngredientInfoRecipe;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class AoaMachineJeiPlugin implements IModPlugin {
    static final String TEXT = "hexxit26.jei.aoa.";
    /**
     * One list drives categories, crafting stations and recipes, so the three stay in step; its
     * order is the order in which the utility categories are added.
     */
    private static final List<AoaMachineDisplays.Machine> ACTIVE_VIEWS = List.of(
            AoaMachineDisplays.Machine.STONES, AoaMachineDisplays.Machine.CREATION);

    /**
     * Every item this plugin looks up lives in the aoa3 namespace.
     */
    static Identifier id(String path) { return Identifier.fromNamespaceAndPath("aoa3", path); }
    /**
     * Only called after aoaAvailable has passed.
     */
    static Item item(String path) { return BuiltInRegistries.ITEM.getValue(id(path)); }

    private static boolean aoaAvailable() {
        // The infusion table stands in for the whole mod; other items may still be missing, which
        // is why the hiding step goes through addIfRegistered.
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
        // The infusion category is added first, then one utility category per active machine.
        registration.addRecipeCategories(new AoaInfusionCategory(guiHelper));
        for (AoaMachineDisplays.Machine machine : ACTIVE_VIEWS) {
            registration.addRecipeCategories(new AoaUtilityCategory(machine, guiHelper));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        if (!aoaAvailable()) {
            return;
        }
        registration.addCraftingStation(AoaInfusionCategory.TYPE, item("infusion_table"));
        for (AoaMachineDisplays.Machine machine : ACTIVE_VIEWS) {
            // Each machine's station path names the item that opens its view.
            registration.addCraftingStation(AoaUtilityCategory.type(machine), item(machine.station));
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (!aoaAvailable()) {
            return;
        }

        // The same TYPE keys used for categories and stations are used here, tying the recipes to
        // those views.
        registration.addRecipes(AoaInfusionCategory.TYPE, AoaInfusionRecipes.read());
        for (AoaMachineDisplays.Machine machine : ACTIVE_VIEWS) {
            registration.addRecipes(AoaUtilityCategory.type(machine), AoaMachineDisplays.recipes(machine));
        }

        // Information entries for the creation slabs.
        IIngredientManager mgr = registration.getIngredientManager();
        List<IJeiIngredientInfoRecipe> infos = new ArrayList<>();
        for (AoaCreation.Slab slab : AoaMachineDisplays.creationSlabs()) {
            // Slabs the ingredient manager turns down give an empty Optional and get no
            // information entry.
            mgr.createTypedIngredient(VanillaTypes.ITEM_STACK, new ItemStack(slab), true)
                    .ifPresent(typed -> infos.add(new CreationSlabInfo(typed, slab)));
        }
        registration.addRecipes(RecipeTypes.INFORMATION, infos);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        if (!aoaAvailable()) {
            return;
        }
        // Hide AoA's machine and helper items from the ingredient list.
        List<ItemStack> hidden = new ArrayList<>();
        // Fixed helper and machine items; any path not in the registry is skipped.
        for (String path : List.of("extraction_device", "stone_bowl", "diamond_bowl",
                "rune_shrine", "rune_randomizer", "charged_rune", "pure_water_stone")) {
            addIfRegistered(hidden, path);
        }
        // Makes eight paths, from "extraction_helmet" to "runation_boots".
        for (String machine : List.of("extraction", "runation")) {
            for (String slot : List.of("helmet", "chestplate", "legs", "boots")) {
                addIfRegistered(hidden, machine + "_" + slot);
            }
        }
        // Each rune adds two paths: its rune item and its rune post.
        for (AoAUtilityBlocks.Rune rune : AoAUtilityBlocks.RUNES) {
            addIfRegistered(hidden, rune.name() + "_rune");
            addIfRegistered(hidden, "rune_post_" + rune.name());
        }
        // Removal happens after registration, so these items still work as stations or recipe
        // parts; they are only kept out of the browsable list.
        runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hidden);
    }

    private static void addIfRegistered(List<ItemStack> hidden, String path) {
        // getOptional skips missing keys instead of adding a stack for an item that is not there.
        BuiltInRegistries.ITEM.getOptional(id(path)).ifPresent(it -> hidden.add(new ItemStack(it)));
    }

    /** Information entry for a creation slab. */
    private record CreationSlabInfo(ITypedIngredient<ItemStack> ingredient, AoaCreation.Slab slab)
            implements IJeiIngredientInfoRecipe {
        /**
         * Each entry describes exactly one slab.
         */
        @Override public List<ITypedIngredient<?>> getIngredients() { return List.of(ingredient); }
        @Override public List<FormattedText> getDescription() {
            // List.copyOf returns an unmodifiable copy and throws if any line is null.
            return List.copyOf(AoaMachineDisplays.creationInfo(slab));
        }
    }
}
