// Stand-in for Minecraft's FurnaceBlock: holds a furnace block entity and ticks it on the server.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Opens no menu when used, unlike Minecraft's furnace, and lacks its facing and lit states.
 */
public class FurnaceBlock extends Block implements EntityBlock {
    public FurnaceBlock(Properties properties) {
        super(properties);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new FurnaceBlockEntity(pos, state); }

    @Override @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level instanceof net.minecraft.server.level.ServerLevel && type == BlockEntityType.FURNACE
                ? (BlockEntityTicker<T>) (BlockEntityTicker<AbstractFurnaceBlockEntity>) (l, p, s, furnace) ->
                        AbstractFurnaceBlockEntity.serverTick((net.minecraft.server.level.ServerLevel) l, p, s, furnace) : null;
    }
}
