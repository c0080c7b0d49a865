// Stand-in for Forge's ServerStartedEvent: posted when the server has started and is about to tick.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ServerStartedEvent extends ServerLifecycleEvent {
    public static final EventBus<ServerStartedEvent> BUS = EventBus.create(ServerStartedEvent.class);

    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
