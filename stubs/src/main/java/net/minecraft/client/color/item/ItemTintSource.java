// Stand-in for Minecraft's ItemTintSource: where an item model layer's tint comes from.
package net.minecraft.client.color.item;

public interface ItemTintSource {
    com.mojang.serialization.MapCodec<? extends ItemTintSource> type();
}
