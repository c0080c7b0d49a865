// Stand-in for Minecraft's IntegratedServer: the server a single-player client runs itself.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(long seed) {
        super(seed);
    }

    @Override public boolean isDedicatedServer() { return false; }
}
