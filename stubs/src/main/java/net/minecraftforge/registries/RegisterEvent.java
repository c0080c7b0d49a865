// Stand-in for Forge's RegisterEvent: posted by the loader once per registry key on each mod's
// bus group, in vanilla order; entries registered here land in BuiltInRegistries.
package net.minecraftforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class RegisterEvent extends MutableEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private int registered;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public static EventBus<RegisterEvent> getBus(BusGroup group) {
        return EventBus.create(group, RegisterEvent.class);
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** How many entries listeners registered through this event. */
    public int registered() {
        // Forge's RegisterEvent keeps no such count, so only this stub offers this getter.
        return registered;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry() {
        return BuiltInRegistries.registry((ResourceKey<? extends Registry<T>>) registryKey);
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<T> value) {
        if (!key.identifier().equals(registryKey.identifier())) return;
        MappedRegistry<T> registry = BuiltInRegistries.registry(key);
        registry.register(ResourceKey.create(key, id), value.get());
        registered++;
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (!key.identifier().equals(registryKey.identifier())) return;
        consumer.accept((id, value) -> register(key, id, () -> value));
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(Identifier id, T value);
    }
}
