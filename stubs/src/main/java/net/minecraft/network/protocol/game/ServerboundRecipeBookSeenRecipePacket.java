// Stand-in for Minecraft's ServerboundRecipeBookSeenRecipePacket: the client looked at a highlighted book recipe.
package net.minecraft.network.protocol.game;

public record ServerboundRecipeBookSeenRecipePacket(net.minecraft.world.item.crafting.display.RecipeDisplayId recipe) implements net.minecraft.network.protocol.Packet<Object> {
}
