// Stand-in for Forge's AddReloadListenerEvent: posted when the server (re)loads its data.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class AddReloadListenerEvent extends MutableEvent {
    public static final EventBus<AddReloadListenerEvent> BUS = EventBus.create(AddReloadListenerEvent.class);
}
