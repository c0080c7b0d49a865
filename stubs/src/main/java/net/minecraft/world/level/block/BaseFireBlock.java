// Stand-in for Minecraft's BaseFireBlock: the common kind of fire blocks (fire, soul fire).
package net.minecraft.world.level.block;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(Properties properties) { super(properties); }
}
