// Stand-in for Minecraft's ShapedCraftingRecipeDisplay: how a shaped recipe is shown
package net.minecraft.world.item.crafting.display;

public record ShapedCraftingRecipeDisplay(int width, int height, java.util.List<net.minecraft.world.item.crafting.display.SlotDisplay> ingredients, net.minecraft.world.item.crafting.display.SlotDisplay result, net.minecraft.world.item.crafting.display.SlotDisplay craftingStation) implements net.minecraft.world.item.crafting.display.RecipeDisplay {
}
