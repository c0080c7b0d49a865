// Stand-in for Forge's FMLLoadCompleteEvent: Posted on each mod's bus group when loading has finished.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public static EventBus<FMLLoadCompleteEvent> getBus(BusGroup group) {
        return EventBus.create(group, FMLLoadCompleteEvent.class);
    }
}
