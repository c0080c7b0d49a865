// Stand-in for Minecraft's WallBlock: a wall
package net.minecraft.world.level.block;

public class WallBlock extends net.minecraft.world.level.block.Block {
    public WallBlock(Properties properties) { super(properties); }
}
