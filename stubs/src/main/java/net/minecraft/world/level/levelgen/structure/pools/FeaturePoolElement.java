// Stand-in for Minecraft's FeaturePoolElement: a pool element placing a feature.
package net.minecraft.world.level.levelgen.structure.pools;

public class FeaturePoolElement extends StructurePoolElement {}
