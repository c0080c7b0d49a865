// Stand-in for Minecraft's Registry: entries by Identifier, with keys, holders and tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Here get(TagKey) gives a set for any tag, bound or not, so getOrThrow(TagKey) never throws;
 * Minecraft gives empty for a tag it does not know.
 */
public interface Registry<T> extends Iterable<T>, HolderLookup<T>, HolderLookup.RegistryLookup<T> {
    /** The tag as a set resolved against this registry whenever it is read. */
    @Override default Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.of(new HolderSet.Named<>(this, tag)); }

    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    Optional<T> getOptional(Identifier id);

    Optional<Holder.Reference<T>> get(Identifier id);

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    Set<Identifier> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Stream<T> stream();

    Stream<Holder.Reference<T>> listElements();

    Holder<T> wrapAsHolder(T value);

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    int size();

    /** Every entry with its key. */
    default Set<java.util.Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<java.util.Map.Entry<ResourceKey<T>, T>> entries = new java.util.LinkedHashSet<>();
        for (ResourceKey<T> key : registryKeySet()) entries.add(java.util.Map.entry(key, getValue(key)));
        return entries;
    }

    /** Entries by their id. */
    /** The entry's number: its position in registration order, -1 when absent. */
    default int getId(T value) {
        // The number is counted by walking the iteration order on every call; Minecraft keeps a
        // stored id for each entry.
        int id = 0;
        for (T entry : this) {
            if (entry == value) return id;
            id++;
        }
        return -1;
    }

    default com.mojang.serialization.Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> containsKey(id) ? com.mojang.serialization.DataResult.success(getValue(id))
                : com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + key() + ": " + id), this::getKey);
    }

    /** Registered holders by their id. */
    default com.mojang.serialization.Codec<Holder<T>> holderByNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> get(id).<com.mojang.serialization.DataResult<Holder<T>>>map(com.mojang.serialization.DataResult::success)
                .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                holder -> holder.unwrapKey().orElseThrow().identifier());
    }

    /** Adds an entry (the stand-in host's registration). */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
