// Stand-in for Minecraft's BushBlock: a small plant that needs suitable ground below it.
package net.minecraft.world.level.block;

public class BushBlock extends VegetationBlock {
    public BushBlock(Properties properties) { super(properties); }
}
