// Stand-in for Minecraft's TypedDataComponent: one component and its value
package net.minecraft.core.component;

public record TypedDataComponent<T>(net.minecraft.core.component.DataComponentType<T> type, T value) {
}
