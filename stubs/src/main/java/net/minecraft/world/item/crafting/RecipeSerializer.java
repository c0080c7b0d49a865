// Stand-in for Minecraft's RecipeSerializer: reads and writes one recipe type
package net.minecraft.world.item.crafting;

public record RecipeSerializer<T extends net.minecraft.world.item.crafting.Recipe<?>>(com.mojang.serialization.MapCodec<T> codec, net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec) {
}
