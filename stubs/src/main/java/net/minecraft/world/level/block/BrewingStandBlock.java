// Stand-in for Minecraft's BrewingStandBlock: holds a brewing stand block entity, opens its menu and ticks it on the server.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BrewingStandBlock extends Block implements EntityBlock {
    public BrewingStandBlock(Properties properties) {
        super(properties);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BrewingStandBlockEntity(pos, state); }

    @Override @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level instanceof ServerLevel && type == BlockEntityType.BREWING_STAND
                ? (BlockEntityTicker<T>) (BlockEntityTicker<BrewingStandBlockEntity>) (l, p, s, stand) -> BrewingStandBlockEntity.serverTick((ServerLevel) l, p, s, stand) : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Opens the menu but awards no interaction statistic, unlike Minecraft, which also counts
        // each use in the player's stats.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof BrewingStandBlockEntity stand) player.openMenu(stand);
        return InteractionResult.SUCCESS;
    }
}
