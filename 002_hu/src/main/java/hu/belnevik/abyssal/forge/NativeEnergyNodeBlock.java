/*
 * Energy node blocks whose DIMENSION state picks a capacity from NativeEnergyNodeRules, with the
 * pedestal and tiered flags fixed per block. Only pedestal nodes get a server-side ticker and pass
 * player use to a one-slot interaction on their NativeEnergyNodeEntity; other nodes pass. Breaking
 * a node drops a NativeEnergyBlockItem carrying its tier and energy, and placing one adds that
 * energy to the new entity.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Native energy node block; pedestal variants tick on the server and hold a single item. */
public final class NativeEnergyNodeBlock extends BaseEntityBlock implements NativeEnergyCapacity {
    /**
     * Controls ticking, interaction and the taller shape.
     */
    final boolean pedestal;
    /**
     * Used only to choose capacity in NativeEnergyNodeRules.
     */
    final boolean tiered;

    public NativeEnergyNodeBlock(BlockBehaviour.Properties properties, boolean pedestal, boolean tiered) {
        super(properties);
        this.pedestal = pedestal;
        this.tiered = tiered;
        // The default tier is OVERWORLD. The property is the bank block's DIMENSION, which
        // NativeEnergyBlockItem.drop copies, so the tier survives dropping and placing.
        registerDefaultState(stateDefinition.any().setValue(NativeEnergyBankBlock.DIMENSION, NativeEnergyTier.OVERWORLD));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NativeEnergyBankBlock.DIMENSION);
    }

    @Override public int capacity(BlockState state) {
        // The tier's ordinal is what is passed, so reordering NativeEnergyTier constants changes
        // which capacity each tier gets.
        return NativeEnergyNodeRules.capacity(pedestal, tiered, state.getValue(NativeEnergyBankBlock.DIMENSION).ordinal());
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Box units are sixteenths of a block: an 8 by 8 footprint, full height for pedestals and
        // 12.8 for plain nodes.
        return Block.box(4, 0, 4, 12, pedestal ? 16 : 12.8, 12);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new NativeEnergyNodeEntity(pos, state); }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null, meaning no ticker, for non-pedestals, on the client, or for another entity
        // type; the type check makes the cast in the lambda hold.
        return pedestal && !level.isClientSide() && type == NativeAbyssalPort.NODE_ENTITY.get()
                ? (world, pos, blockState, entity) -> ((NativeEnergyNodeEntity) entity).tick() : null;
    }

    @Override protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return interact(level, pos, player, held);
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        return interact(level, pos, player, ItemStack.EMPTY);
    }

    private InteractionResult interact(Level level, BlockPos pos, Player player, ItemStack held) {
        // Non-pedestal nodes, or a position without a node entity, return PASS and do nothing
        // here.
        return pedestal && level.getBlockEntity(pos) instanceof NativeEnergyNodeEntity node
                ? NativeSingleSlotInteraction.use(node, level, player, held) : InteractionResult.PASS;
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.getBlockEntity(pos) instanceof NativeEnergyNodeEntity node)
            node.addEnergy(NativePotentialEnergy.get(stack)); // Restores the energy stored on the placed item.
    }

    @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // If the block entity is absent or is not a node entity, null is passed, and the dropped
        // item carries zero energy.
        var source = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        return List.of(NativeEnergyBlockItem.drop(state,
                source instanceof NativeEnergyNodeEntity node ? node : null));
    }
}
