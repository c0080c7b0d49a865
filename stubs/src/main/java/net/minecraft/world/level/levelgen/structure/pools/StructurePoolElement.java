// Stand-in for Minecraft's StructurePoolElement: one element of a jigsaw template pool.
package net.minecraft.world.level.levelgen.structure.pools;

public abstract class StructurePoolElement {}
