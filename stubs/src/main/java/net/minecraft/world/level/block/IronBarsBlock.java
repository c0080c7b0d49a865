// Stand-in for Minecraft's IronBarsBlock: bars that join sturdy faces and other bars.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(Properties properties) { super(properties); }

    public final boolean attachsTo(BlockState neighbour, boolean sturdyFace) {
        return sturdyFace || neighbour.getBlock() instanceof IronBarsBlock;
    }
}
