// Stand-in for Minecraft's WorldClock: the time of day of a level
package net.minecraft.world.clock;

public interface WorldClock {
}
