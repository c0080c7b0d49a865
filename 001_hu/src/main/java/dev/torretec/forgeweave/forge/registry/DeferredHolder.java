/*
 * Wraps a Forge RegistryObject and exposes a Holder-like surface over it. Id and key queries read
 * the RegistryObject directly. Tag, component, holder-comparison and serialization queries go
 * through delegate(), which needs the registry holder to be present. get() defers to the
 * RegistryObject on each call.
 */
package dev.torretec.forgeweave.forge.registry;

import com.mojang.datafixers.util.Either;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.RegistryObject;

public class DeferredHolder<B, T extends B> implements Supplier<T> {
    protected final RegistryObject<T> reference;
    DeferredHolder(RegistryObject<T> reference) { this.reference = reference; }
    /**
     * A raw cast widens the holder of T to a holder of B. Throws IllegalStateException naming the
     * id when no holder is bound yet.
     */
    protected Holder<B> delegate() { return (Holder) reference.getHolder().orElseThrow(() -> new IllegalStateException("Unbound registry holder: " + reference.getId())); }
    @Override public T get() { return reference.get(); }
    public T value() { return get(); }
    public Identifier getId() { return reference.getId(); }
    public ResourceKey<B> getKey() { return (ResourceKey) reference.getKey(); }
    public Holder<B> getDelegate() { return delegate(); }
    public boolean isBound() { return reference.isPresent(); }
    /**
     * Checks isBound first so it returns false instead of throwing before registration.
     */
    public boolean areComponentsBound() { return isBound() && delegate().areComponentsBound(); }
    public boolean is(Identifier id) { return getId().equals(id); }
    public boolean is(ResourceKey<B> key) { return getKey().equals(key); }
    public boolean is(Predicate<ResourceKey<B>> predicate) { return predicate.test(getKey()); }
    public boolean is(TagKey<B> tag) { return delegate().is(tag); }
    public boolean is(Holder<B> holder) { return delegate().is(holder); }
    public Stream<TagKey<B>> tags() { return delegate().tags(); }
    public DataComponentMap components() { return delegate().components(); }
    /**
     * Always presents itself as a reference holder: unwrap yields the key, never the value, which
     * matches kind() below.
     */
    public Either<ResourceKey<B>, B> unwrap() { return Either.left(getKey()); }
    public Optional<ResourceKey<B>> unwrapKey() { return Optional.of(getKey()); }
    public Holder.Kind kind() { return Holder.Kind.REFERENCE; }
    public boolean canSerializeIn(HolderOwner<B> owner) { return delegate().canSerializeIn(owner); }
    @Override public String toString() { return "ForgeDeferredHolder[" + getId() + "]"; }
}
