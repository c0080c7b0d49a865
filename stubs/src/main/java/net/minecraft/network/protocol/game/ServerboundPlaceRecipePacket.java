// Stand-in for Minecraft's ServerboundPlaceRecipePacket: the client asks to fill the grid from a book recipe.
package net.minecraft.network.protocol.game;

public record ServerboundPlaceRecipePacket(int containerId, net.minecraft.world.item.crafting.display.RecipeDisplayId recipe, boolean useMaxItems) implements net.minecraft.network.protocol.Packet<Object> {
}
