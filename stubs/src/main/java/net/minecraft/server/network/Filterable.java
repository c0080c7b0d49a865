// Stand-in for Minecraft's Filterable: a text with an optional filtered form
package net.minecraft.server.network;

public record Filterable<T>(T raw, java.util.Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) { return new Filterable<>(value, java.util.Optional.empty()); }
}
