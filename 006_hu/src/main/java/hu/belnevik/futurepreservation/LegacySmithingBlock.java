/*
 * The old smithing table: a decor block that holds a LegacySmithingEntity. Using it opens the
 * three-slot LegacySmithingMenu over that entity; on the server the block-entity ticker runs the
 * entity's craft() every tick, so a diamond piece and a legacy netherite ingot placed in the
 * inputs become the netherite piece in the output. The entity drops its slots when it is removed.
 */
package hu.belnevik.futurepreservation;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class LegacySmithingBlock extends LegacyDecorBlock implements EntityBlock {
    public LegacySmithingBlock(BlockBehaviour.Properties properties, JsonObject row) {
        super(properties, row);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LegacySmithingEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() || type != FuturePreservation.SMITHING_ENTITY.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<LegacySmithingEntity>) (tickLevel, pos, tickState, entity) -> entity.craft();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof LegacySmithingEntity bank) {
            player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> new LegacySmithingMenu(id, inventory, bank),
                    Component.translatable("block.futureminecraf.oldsmithingtable")));
        }
        return InteractionResult.SUCCESS;
    }
}
