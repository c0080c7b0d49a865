// Stand-in for Minecraft's MappedRegistry: an ordered map of entries with reverse lookup and tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * This stub has no freezing, so registration is accepted at any time; Minecraft's
     * MappedRegistry throws once the registry is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        Identifier id = entryKey.identifier();
        Holder.Reference<T> existing = byId.get(id);
        if (existing != null && existing.isBound()) {
            throw new IllegalStateException("Duplicate registration " + entryKey);
        }
        Holder.Reference<T> reference = existing != null ? existing : new Holder.Reference<>(entryKey, value);
        reference.bindValue(value);
        byId.put(id, reference);
        byValue.put(value, reference);
        return reference;
    }

    /** Replaces the members of a tag (the stand-in's tag loading). */
    public synchronized void bindTag(TagKey<T> tag, List<Holder<T>> members) {
        List<Holder<T>> old = tags.put(tag, List.copyOf(members));
        if (old != null) for (Holder<T> h : old) if (h instanceof Holder.Reference<T> r) r.tags.remove(tag);
        for (Holder<T> h : members) if (h instanceof Holder.Reference<T> r) r.tags.add(tag);
    }

    /**
     * An unregistered value gives null here, even in the item and block registries; Minecraft's
     * defaulted registries answer their default key instead.
     */
    @Override public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    /** The entry, or null; the item and block registries answer their default, air, for an unknown id. */
    @Override public T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        if (ref != null && ref.isBound()) return ref.value();
        boolean defaulted = key.identifier().equals(Identifier.withDefaultNamespace("item")) || key.identifier().equals(Identifier.withDefaultNamespace("block"));
        return defaulted && !id.equals(AIR) ? getValue(AIR) : null;
    }

    private static final Identifier AIR = Identifier.withDefaultNamespace("air");

    @Override public T getValue(ResourceKey<T> entryKey) {
        return entryKey == null ? null : getValue(entryKey.identifier());
    }

    @Override public Optional<T> getOptional(Identifier id) { return get(id).map(Holder::value); }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id)).filter(Holder.Reference::isBound);
    }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return get(entryKey.identifier()); }

    @Override public Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
        return get(entryKey).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + entryKey));
    }

    @Override public boolean containsKey(Identifier id) { return get(id).isPresent(); }

    @Override public boolean containsKey(ResourceKey<T> entryKey) { return containsKey(entryKey.identifier()); }

    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Set<ResourceKey<T>> registryKeySet() {
        return byId.values().stream().map(Holder.Reference::key).collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Values come out in the identity map's order, not in registration order as in Minecraft;
     * iterator and Registry.getId follow this same order.
     */
    @Override public Stream<T> stream() { return new ArrayList<>(byValue.keySet()).stream(); }

    @Override public Stream<Holder.Reference<T>> listElements() { return new ArrayList<>(byId.values()).stream(); }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public java.util.stream.Stream<net.minecraft.core.HolderSet.Named<T>> listTags() {
        return List.copyOf(tags.keySet()).stream().map(tag -> new net.minecraft.core.HolderSet.Named<>(this, tag));
    }

    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override public int size() { return byId.size(); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
}
