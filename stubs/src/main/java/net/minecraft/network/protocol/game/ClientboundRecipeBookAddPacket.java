// Stand-in for Minecraft's ClientboundRecipeBookAddPacket: recipes newly shown in the client's book.
package net.minecraft.network.protocol.game;

public record ClientboundRecipeBookAddPacket(java.util.List<net.minecraft.world.item.crafting.display.RecipeDisplayId> entries, boolean replace) implements net.minecraft.network.protocol.Packet<Object> {
}
