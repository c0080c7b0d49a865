// Stand-in for Minecraft's ClientboundRecipeBookRemovePacket: recipes taken out of the client's book.
package net.minecraft.network.protocol.game;

public record ClientboundRecipeBookRemovePacket(java.util.List<net.minecraft.world.item.crafting.display.RecipeDisplayId> recipes) implements net.minecraft.network.protocol.Packet<Object> {
}
