// Stand-in for Forge's ServerLifecycleHooks: the running server, if any.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer current;

    public static MinecraftServer getCurrentServer() {
        return current;
    }

    /** Set by the host when a server starts and cleared when it stops. */
    public static void setCurrentServer(MinecraftServer server) {
        current = server;
    }

    private ServerLifecycleHooks() {}
}
