// Stand-in for Forge's CapabilityDispatcher: the providers attached to one object, asked in order.
package net.minecraftforge.common.capabilities;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public final class CapabilityDispatcher implements ICapabilityProvider {
    private final List<ICapabilityProvider> providers;
    private final List<Runnable> listeners;

    private CapabilityDispatcher(List<ICapabilityProvider> providers, List<Runnable> listeners) {
        this.providers = providers;
        this.listeners = listeners;
    }

    /** Posts the attach event and keeps what its listeners added. */
    public static <E extends AttachCapabilitiesEvent<?>> CapabilityDispatcher gather(E event, net.minecraftforge.eventbus.api.bus.EventBus<E> bus) {
        bus.post(event);
        return new CapabilityDispatcher(List.copyOf(event.getCapabilities().values()), List.copyOf(event.getListeners()));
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
