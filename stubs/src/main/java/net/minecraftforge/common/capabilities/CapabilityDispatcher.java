// Stand-in for Forge's CapabilityDispatcher: the providers attached to one object, asked in order.
package net.minecraftforge.common.capabilities;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public final class CapabilityDispatcher implements ICapabilityProvider {
    private final List<ICapabilityProvider> providers;
    private final List<Runnable> listeners;
    private final java.util.Map<net.minecraft.resources.Identifier, ICapabilityProvider> named;

    private CapabilityDispatcher(java.util.Map<net.minecraft.resources.Identifier, ICapabilityProvider> named, List<Runnable> listeners) {
        this.providers = List.copyOf(named.values());
        this.listeners = listeners;
        this.named = named;
    }

    /** Posts the attach event and keeps what its listeners added. */
    public static <E extends AttachCapabilitiesEvent<?>> CapabilityDispatcher gather(E event, net.minecraftforge.eventbus.api.bus.EventBus<E> bus) {
        bus.post(event);
        return new CapabilityDispatcher(new java.util.LinkedHashMap<>(event.getCapabilities()), List.copyOf(event.getListeners()));
    }

    /** The saved form of each serializable provider, under the id it was attached with. */
    public net.minecraft.nbt.CompoundTag serializeNBT(net.minecraft.core.HolderLookup.Provider registries) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        named.forEach((id, provider) -> {
            if (provider instanceof ICapabilitySerializable<?> serializable) tag.put(id.toString(), serializable.serializeNBT(registries));
        });
        return tag;
    }

    /** Hands each serializable provider its saved form, when the tag has one under its id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeNBT(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag tag) {
        named.forEach((id, provider) -> {
            net.minecraft.nbt.Tag saved = tag.get(id.toString());
            if (provider instanceof ICapabilitySerializable serializable && saved != null) serializable.deserializeNBT(registries, saved);
        });
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        for (ICapabilityProvider provider : providers) {
            LazyOptional<T> found = provider.getCapability(capability, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    /** Tells the attached providers that their owner's capabilities are gone. */
    public void invalidate() {
        listeners.forEach(Runnable::run);
    }
}
