// Stand-in for Minecraft's ServerConnectionListener: the server's network listener; its read timeout
// (seconds) comes from the mc.readTimeout property, 30 by default.
package net.minecraft.server.network;

public class ServerConnectionListener {
    private static final int READ_TIMEOUT = Integer.parseInt(System.getProperty("mc.readTimeout", "30"));

    /** The read timeout the network pipeline of each connection gets. */
    public static int readTimeoutSeconds() { return READ_TIMEOUT; }
}
