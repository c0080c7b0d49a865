// Stand-in for Minecraft's ServerTickRateManager: the server's target tick rate (the host ticks on demand).
package net.minecraft.server;

public class ServerTickRateManager {
    private float tickrate = 20.0F;

    public void setTickRate(float rate) { this.tickrate = Math.max(rate, 1.0F); }
    public float tickrate() { return tickrate; }
}
