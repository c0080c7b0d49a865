// Stand-in for Minecraft's CopperChestBlock: a chest that weathers like copper (a chest here).
package net.minecraft.world.level.block;

public class CopperChestBlock extends ChestBlock {
    public CopperChestBlock(Properties properties) { super(properties); }
}
