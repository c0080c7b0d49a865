// Stand-in for Minecraft's DoublePlantBlock: a two-block-tall plant.
package net.minecraft.world.level.block;

public class DoublePlantBlock extends VegetationBlock {
    public DoublePlantBlock(Properties properties) { super(properties); }
}
