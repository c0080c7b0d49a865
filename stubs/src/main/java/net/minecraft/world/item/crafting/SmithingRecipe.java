// Stand-in for Minecraft's SmithingRecipe: a smithing-table recipe (template, base, addition).
package net.minecraft.world.item.crafting;

public interface SmithingRecipe extends Recipe<SmithingRecipeInput> {
}
