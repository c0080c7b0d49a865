// Stand-in for Forge's RegistryManager: the Forge registries of the running game, by key.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();
    private final Map<Identifier, ForgeRegistry<?>> registries = new ConcurrentHashMap<>();

    /** Every built-in registry has a Forge view. */
    @SuppressWarnings("unchecked")
    public <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends net.minecraft.core.Registry<V>> key) {
        return (ForgeRegistry<V>) registries.computeIfAbsent(key.identifier(), id -> new ForgeRegistry<>(key));
    }

    private RegistryManager() {}
}
