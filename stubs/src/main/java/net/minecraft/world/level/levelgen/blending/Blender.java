// Stand-in for Minecraft's Blender: blends new terrain with old (unused here)
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
