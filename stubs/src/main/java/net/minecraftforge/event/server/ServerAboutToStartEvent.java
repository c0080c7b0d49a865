// Stand-in for Forge's ServerAboutToStartEvent: posted when the server is about to start (levels exist, no players yet).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public static final EventBus<ServerAboutToStartEvent> BUS = EventBus.create(ServerAboutToStartEvent.class);

    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
