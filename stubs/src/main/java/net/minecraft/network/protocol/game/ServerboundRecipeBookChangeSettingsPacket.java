// Stand-in for Minecraft's ServerboundRecipeBookChangeSettingsPacket: the client opened/closed or filtered a book tab.
package net.minecraft.network.protocol.game;

public record ServerboundRecipeBookChangeSettingsPacket(net.minecraft.world.inventory.RecipeBookType bookType, boolean isOpen, boolean isFiltering) implements net.minecraft.network.protocol.Packet<Object> {
}
