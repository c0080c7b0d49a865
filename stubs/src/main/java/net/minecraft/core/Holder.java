// Stand-in for Minecraft's Holder: a value, either registered (Reference, with key and tags) or direct.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    Optional<ResourceKey<T>> unwrapKey();

    Kind kind();

    boolean is(TagKey<T> tag);

    boolean is(Identifier id);

    boolean is(ResourceKey<T> key);

    Stream<TagKey<T>> tags();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public Kind kind() { return Kind.DIRECT; }
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public boolean is(Identifier id) { return false; }
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
    }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        public void bindValue(T value) { this.value = value; }

        public void bindTags(java.util.Collection<TagKey<T>> newTags) {
            tags.clear();
            tags.addAll(newTags);
        }

        @Override public boolean isBound() { return value != null; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public Kind kind() { return Kind.REFERENCE; }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        @Override public boolean is(Identifier id) { return key.identifier().equals(id); }
        @Override public boolean is(ResourceKey<T> other) { return key == other; }
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }

    /** The registered id as text, or "[unregistered]". */
    default String getRegisteredName() {
        return unwrapKey().map(key -> key.identifier().toString()).orElse("[unregistered]");
    }

    /** Whether the holder's data components are known (always, for the built-in entries here). */
    default boolean areComponentsBound() { return true; }

    /** The same entry (same key when registered, else the same value). */
    default boolean is(Holder<T> other) {
        return unwrapKey().isPresent() ? unwrapKey().equals(other.unwrapKey()) : value() == other.value();
    }

    /** An item's default components; no components for other values. */
    default net.minecraft.core.component.DataComponentMap components() {
        return value() instanceof net.minecraft.world.item.Item item ? net.minecraft.core.component.DataComponentMap.of(item.components())
                : net.minecraft.core.component.DataComponentMap.EMPTY;
    }

    /**
     * Always true in this stub, while Minecraft's Reference holder accepts only an owner that can
     * serialize values from the registry it belongs to.
     */
    default boolean canSerializeIn(HolderOwner<T> owner) { return true; }
}
