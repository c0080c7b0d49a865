// Stand-in for Minecraft's ContextKey: a typed key of a context value
package net.minecraft.util.context;

public record ContextKey<T>(net.minecraft.resources.Identifier name) {
}
