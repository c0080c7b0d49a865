/*
 * The ritual altar and the ritual pedestal: one block class told apart by the altar flag. Each
 * holds a NativeOfferingEntity with a single slot. Use puts one item from the hand in or hands the
 * stored item back (NativeSingleSlotInteraction); the altar alone ticks its ritual on the server.
 * Breaking either drops the item it holds; the surfaces themselves, formed from cobblestone by the
 * book, drop nothing.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NativeOfferingBlock extends BaseEntityBlock {
    /** True for ritualaltar, false for ritualpedestal. */
    public final boolean altar;

    public NativeOfferingBlock(BlockBehaviour.Properties properties, boolean altar) {
        super(properties);
        this.altar = altar;
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new NativeOfferingEntity(pos, state); }

    /** Only the altar runs rituals, and only on the server; pedestals never become active. */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return altar && !level.isClientSide() ? createTickerHelper(type, NativeAbyssalPort.OFFERING_ENTITY.get(), (world, pos, st, be) -> be.tick()) : null;
    }

    /** Sixteenths of a block: a 12 by 12 table 12 high for the altar, a 8 by 8 column for a pedestal. */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return altar ? Block.box(2, 0, 2, 14, 12, 14) : Block.box(4, 0, 4, 12, 16, 12);
    }

    @Override protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return interact(level, pos, player, held);
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return interact(level, pos, player, ItemStack.EMPTY);
    }

    /** A running ritual locks the slot, so use does nothing on an active altar. */
    private static InteractionResult interact(Level level, BlockPos pos, Player player, ItemStack held) {
        if (!(level.getBlockEntity(pos) instanceof NativeOfferingEntity offering)) return InteractionResult.PASS;
        return offering.active() ? InteractionResult.CONSUME : NativeSingleSlotInteraction.use(offering, level, player, held);
    }

    /** The held item falls out when a player breaks the block. */
    @Override public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof NativeOfferingEntity offering)
            Containers.dropContents(level, pos, offering);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return List.of();
    }
}
