// Stand-in for Minecraft's ClientboundRecipeBookSettingsPacket: the book's open and filter flags.
package net.minecraft.network.protocol.game;

public record ClientboundRecipeBookSettingsPacket(net.minecraft.stats.RecipeBookSettings bookSettings) implements net.minecraft.network.protocol.Packet<Object> {
}
