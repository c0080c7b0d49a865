// Stand-in for Minecraft's RegistryAccess: the registries of a running game. Data-driven ones
// (damage types, enchantments, ...) are held here; every other key is a BuiltInRegistries registry.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    interface Frozen extends RegistryAccess {}

    final class ImmutableRegistryAccess implements Frozen {
        private final Map<Identifier, Registry<?>> registries;

        public ImmutableRegistryAccess(Map<Identifier, Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        @SuppressWarnings("unchecked")
        @Override public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> own = registries.get(key.identifier());
            if (own != null) return Optional.of((Registry<E>) own);
            return Optional.of((Registry<E>) BuiltInRegistries.registry((ResourceKey<Registry<Object>>) (ResourceKey<?>) key));
        }
    }

    /** The built-in registries as a registry access. */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new ImmutableRegistryAccess(Map.of());
    }
}
