// Stand-in for Minecraft's CaveSurface: which surface of a cave
package net.minecraft.world.level.levelgen.placement;

public enum CaveSurface { CEILING, FLOOR }
