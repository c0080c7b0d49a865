// Stand-in for Forge's DeferredRegister: entries queued by name, registered and bound when the
// loader posts RegisterEvent for this register's key on the bus group it was attached to.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modId;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final List<RegistryObject<T>> entryList = new ArrayList<>();
    private boolean attached;
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        this.registryKey = registryKey;
        this.modId = modId;
        net.minecraft.core.registries.BuiltInRegistries.registry(registryKey);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modId) {
        return new DeferredRegister<>(key, modId);
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modId) {
        return new DeferredRegister<>(registry.getRegistryKey(), modId);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> object = new RegistryObject<>(registryKey, Identifier.fromNamespaceAndPath(modId, name));
        // Entries are keyed by RegistryObject, which in this stub keeps Object's identity
        // equality, so two registrations of the same name never collide here and this duplicate
        // check never fires; Forge's RegistryObject compares by name.
        if (entries.put((RegistryObject<T>) object, supplier) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        entryList.add((RegistryObject<T>) object);
        return object;
    }

    public void register(BusGroup group) {
        if (attached) throw new IllegalStateException("Cannot register DeferredRegister to more than one bus group");
        attached = true;
        RegisterEvent.getBus(group).addListener(event -> {
            if (!event.getRegistryKey().identifier().equals(registryKey.identifier())) return;
            registered = true;
            for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> entry : entries.entrySet()) {
                Supplier<? extends T> supplier = entry.getValue();
                event.register(registryKey, entry.getKey().getId(), () -> supplier.get());
                entry.getKey().bind();
            }
        });
    }

    public ResourceKey<T> key(String name) {
        return ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(modId, name));
    }

    public TagKey<T> createTagKey(String path) {
        return TagKey.create(registryKey, Identifier.fromNamespaceAndPath(modId, path));
    }

    public Collection<RegistryObject<T>> getEntries() {
        return Collections.unmodifiableList(entryList);
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return registryKey;
    }

    public String getNamespace() {
        return modId;
    }
}
