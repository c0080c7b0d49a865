// Stand-in for Minecraft's ItemInstance: what stacks and stack templates share (an item and its components).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;

public interface ItemInstance {
    Holder<Item> typeHolder();

    <T> T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
}
