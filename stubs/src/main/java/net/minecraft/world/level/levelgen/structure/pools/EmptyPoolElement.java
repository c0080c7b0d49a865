// Stand-in for Minecraft's EmptyPoolElement: a pool element placing nothing.
package net.minecraft.world.level.levelgen.structure.pools;

public class EmptyPoolElement extends StructurePoolElement {
    public static final EmptyPoolElement INSTANCE = new EmptyPoolElement();
}
