// Stand-in for Minecraft's RecipeBookType: the recipe book tabs that have their own settings.
package net.minecraft.world.inventory;

public enum RecipeBookType {
    CRAFTING, FURNACE, BLAST_FURNACE, SMOKER
}
