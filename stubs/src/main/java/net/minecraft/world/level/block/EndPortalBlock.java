// Stand-in for Minecraft's EndPortalBlock: the end portal (and gateway) block with its block entity.
package net.minecraft.world.level.block;

public class EndPortalBlock extends BaseEntityBlock {
    public EndPortalBlock(Properties properties) { super(properties); }

    @Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        return new net.minecraft.world.level.block.entity.TheEndPortalBlockEntity(pos, state);
    }
}
