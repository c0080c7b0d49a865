// Stand-in for Minecraft's Filterable: a text with an optional filtered form
package net.minecraft.server.network;

public record Filterable<T>(T raw, java.util.Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) { return new Filterable<>(value, java.util.Optional.empty()); }

    /** Saved as {raw, filtered}. */
    public static <T> com.mojang.serialization.Codec<Filterable<T>> codec(com.mojang.serialization.Codec<T> codec) {
        return com.mojang.serialization.codecs.RecordCodecBuilder.create(text -> text.group(codec.fieldOf("raw").forGetter(Filterable::raw),
                codec.optionalFieldOf("filtered").forGetter(Filterable::filtered)).apply(text, Filterable::new));
    }
}
