// Stand-in for Forge's RegisterClientReloadListenersEvent: posted once on the client so mods can add
// resource reload listeners (the stand-in reloads no client resources).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class RegisterClientReloadListenersEvent extends MutableEvent {
    public static final EventBus<RegisterClientReloadListenersEvent> BUS = EventBus.create(RegisterClientReloadListenersEvent.class);

    private final List<Object> listeners = new ArrayList<>();

    public void registerReloadListener(Object listener) {
        listeners.add(listener);
    }

    public List<Object> listeners() { return listeners; }
}
