// Stand-in for Forge's FMLClientSetupEvent: Posted on each mod's bus group on the client after common setup.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class FMLClientSetupEvent extends ParallelDispatchEvent {
    public static EventBus<FMLClientSetupEvent> getBus(BusGroup group) {
        return EventBus.create(group, FMLClientSetupEvent.class);
    }
}
