// Stand-in for Minecraft's RecipeDisplayId: the number the server gives a recipe display it sends to a client.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayId(int index) {
}
