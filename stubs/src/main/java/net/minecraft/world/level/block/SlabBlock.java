// Stand-in for Minecraft's SlabBlock: a slab
package net.minecraft.world.level.block;

public class SlabBlock extends net.minecraft.world.level.block.Block {
    public SlabBlock(Properties properties) { super(properties); }
}
