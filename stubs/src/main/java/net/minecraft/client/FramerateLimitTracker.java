// Stand-in for Minecraft's FramerateLimitTracker: holds the frame rate the client is limited to.
package net.minecraft.client;

public class FramerateLimitTracker {
    private int framerateLimit = 120;

    public void setFramerateLimit(int limit) { framerateLimit = limit; }

    public int getFramerateLimit() { return framerateLimit; }
}
