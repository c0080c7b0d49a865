// Stand-in for Forge's ServerLifecycleEvent: the base of server start/stop events.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public abstract class ServerLifecycleEvent extends MutableEvent {
    private final MinecraftServer server;

    protected ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
}
