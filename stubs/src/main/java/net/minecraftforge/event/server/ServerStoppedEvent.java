// Stand-in for Forge's ServerStoppedEvent: posted when the server has stopped.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ServerStoppedEvent extends ServerLifecycleEvent {
    public static final EventBus<ServerStoppedEvent> BUS = EventBus.create(ServerStoppedEvent.class);

    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
