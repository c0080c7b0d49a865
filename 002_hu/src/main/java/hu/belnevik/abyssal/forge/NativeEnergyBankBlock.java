/*
 * Defines the placeable energy bank block in an untiered and a tiered form, chosen by the
 * constructor flag. The DIMENSION state property picks the tier, and in the tiered form it sets
 * the capacity. Placing the block moves the item's stored energy into the new
 * NativeEnergyBankEntity. Breaking it yields one item built from the state and the entity.
 * Right-clicking on the server opens a NativeEnergyBankMenu bound to the live entity, and a
 * server-only ticker drives the entity's slot transfers.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NativeEnergyBankBlock extends BaseEntityBlock implements NativeEnergyCapacity {
    /**
     * Stores the bank's tier in the block state, defaulting to OVERWORLD;
     * NativeEnergyBankEntity.getMaxEnergy reads it too, so capacity follows whatever state the
     * block is in.
     */
    public static final EnumProperty<NativeEnergyTier> DIMENSION = EnumProperty.create("dimension", NativeEnergyTier.class);
    /**
     * The box covers the full block footprint and is 12 of 16 pixels tall.
     */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 12.0, 16.0);
    /**
     * Selects between per-tier capacity and the fixed NativeEnergyRules.BANK_CAPACITY;
     * NativeEnergyBankEntity.getMaxEnergy repeats this same choice, so the two must change
     * together.
     */
    final boolean tiered;

    public NativeEnergyBankBlock(BlockBehaviour.Properties properties, boolean tiered) {
        super(properties);
        this.tiered = tiered;
        registerDefaultState(stateDefinition.any().setValue(DIMENSION, NativeEnergyTier.OVERWORLD));
    }

    @Override public int capacity(BlockState state) {
        return tiered ? state.getValue(DIMENSION).capacity() : NativeEnergyRules.BANK_CAPACITY;
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DIMENSION);
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NativeEnergyBankEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A freshly created entity holds zero energy, so after this call it holds the stack's
        // stored energy, clamped by addEnergy to the state's capacity.
        if (level.getBlockEntity(pos) instanceof NativeEnergyBankEntity bank)
            bank.addEnergy(NativePotentialEnergy.get(stack));
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder parameters) {
        // The block entity parameter can be absent from the loot context, in which case null is
        // passed and the drop is built from the state alone.
        Object tile = parameters.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        return List.of(NativeEnergyBlockItem.drop(state,
                tile instanceof NativeEnergyBankEntity bank ? bank : null));
    }

    private InteractionResult open(Level level, BlockPos pos, Player player) {
        // On the client, or if the entity at pos is not a bank, nothing opens; the server binds
        // the menu to the live entity and titles it by the tiered flag.
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof NativeEnergyBankEntity bank)
            server.openMenu(new SimpleMenuProvider((id, inventory, ignored) ->
                    new NativeEnergyBankMenu(id, inventory, bank),
                tiered ? Component.translatable("block.abyssalcraft.tieredenergycontainer")
                    : Component.translatable("block.abyssalcraft.energycontainer")));
        // Returns SUCCESS on both sides even when no menu opened, so the click is consumed either
        // way.
        return InteractionResult.SUCCESS;
    }

    @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Every held item goes through open, so right-clicking with any item opens the bank
        // instead of using that item.
        return open(level, pos, player);
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        return open(level, pos, player);
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level,
            BlockState state, BlockEntityType<T> type) {
        // Ticks only server-side and only for the bank entity type, which is what makes the
        // unchecked cast inside the lambda hold.
        return !level.isClientSide() && type == NativeAbyssalPort.BANK_ENTITY.get()
            ? (ticking, pos, ignoredState, entity) -> ((NativeEnergyBankEntity) entity).tick()
            : null;
    }
}
