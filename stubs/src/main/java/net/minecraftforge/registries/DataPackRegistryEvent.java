// Stand-in for Forge's DataPackRegistryEvent: NewRegistry lets mods declare registries filled from data packs.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public abstract class DataPackRegistryEvent extends MutableEvent {
    public static final class NewRegistry extends DataPackRegistryEvent {
        public static final EventBus<NewRegistry> BUS = EventBus.create(NewRegistry.class);

        /** A declared registry: its key, how entries are read, and how they are sent to clients (may be null). */
        public record Data<T>(ResourceKey<Registry<T>> key, Codec<T> codec, Codec<T> networkCodec) {}

        private final List<Data<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            dataPackRegistry(key, codec, null);
        }

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, Codec<T> networkCodec) {
            registries.add(new Data<>(key, codec, networkCodec));
        }

        public List<Data<?>> registries() { return registries; }
    }
}
