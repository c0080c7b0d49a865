// Stand-in for Forge's RegistryObject: a deferred entry, bound when its registry's RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Unlike Forge's RegistryObject, which overrides equals and hashCode to compare by name, this stub
 * keeps Object's identity equality, so two objects for the same id are unequal.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceKey<T> key;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    @SuppressWarnings("unchecked")
    RegistryObject(ResourceKey<? extends Registry<?>> registryKey, Identifier id) {
        this.registryKey = registryKey;
        this.key = (ResourceKey<T>) ResourceKey.create((ResourceKey<Registry<Object>>) registryKey, id);
    }

    @SuppressWarnings("unchecked")
    void bind() {
        Object found = BuiltInRegistries.registry((ResourceKey<Registry<Object>>) registryKey).getOptional(key.identifier()).orElse(null);
        value = (T) found;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + key.identifier());
    }

    public boolean isPresent() {
        return value != null;
    }

    public Identifier getId() {
        return key.identifier();
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public Optional<Holder<T>> getHolder() {
        if (value == null) return Optional.empty();
        Registry<Object> registry = BuiltInRegistries.registry((ResourceKey<Registry<Object>>) registryKey);
        return Optional.of((Holder<T>) registry.wrapAsHolder(value));
    }

    @Override
    public String toString() {
        return "RegistryObject[" + key.identifier() + "]";
    }
}
