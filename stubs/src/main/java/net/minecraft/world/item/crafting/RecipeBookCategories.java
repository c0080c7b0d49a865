// Stand-in for Minecraft's RecipeBookCategories: the vanilla recipe book tabs.
package net.minecraft.world.item.crafting;

/**
 * Unlike the game, which registers these tabs in a registry and also has cooking, stonecutter and
 * smithing tabs, this stub has four plain, unregistered crafting tabs.
 */
public final class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_BUILDING_BLOCKS = new RecipeBookCategory();
    public static final RecipeBookCategory CRAFTING_REDSTONE = new RecipeBookCategory();
    public static final RecipeBookCategory CRAFTING_EQUIPMENT = new RecipeBookCategory();
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory();

    private RecipeBookCategories() {}
}
