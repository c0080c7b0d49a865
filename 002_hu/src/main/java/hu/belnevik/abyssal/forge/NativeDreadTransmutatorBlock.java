/*
 * Furnace-style block whose block entity is a NativeDreadTransmutatorEntity. Using the block opens
 * that entity's menu, and on the server each tick is handed to the entity's static serverTick.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeDreadTransmutatorBlock extends AbstractFurnaceBlock {
    public NativeDreadTransmutatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NativeDreadTransmutatorEntity(pos, state);
    }

    @Override
    protected void openContainer(Level level, BlockPos pos, Player player) {
        // The menu opens only when the block entity at this position is a transmutator, so a
        // missing or different block entity does nothing.
        if (level.getBlockEntity(pos) instanceof NativeDreadTransmutatorEntity transmutator) {
            player.openMenu(transmutator);
        }
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so burning and processing run only on the server;
        // createTickerHelper also returns none unless the requested type is TRANSMUTATOR_ENTITY.
        if (!(level instanceof ServerLevel server)) {
            return null;
        }
        return createTickerHelper(type, NativeMaterialGap.TRANSMUTATOR_ENTITY.get(),
                (tickLevel, pos, blockState, blockEntity) -> NativeDreadTransmutatorEntity.serverTick(server, pos, blockState, (NativeDreadTransmutatorEntity) blockEntity));
    }
}
