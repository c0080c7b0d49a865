// Stand-in for Minecraft's Orientation: the direction of a neighbour update
package net.minecraft.world.level.redstone;

public class Orientation {
}
