/*
 * Defines the relay block: its state holds a facing direction and a tier property shared with
 * NativeEnergyBankBlock. The tiered flag and the tier together pick the NativeRelayRules whose
 * capacity both the block and its entity use. Placement sets the facing and right-clicks cycle it,
 * while ticking, stored energy and drops are handed to NativeEnergyRelayEntity.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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

/** Directional relay block whose range and throughput depend on its tier. */
public final class NativeEnergyRelayBlock extends BaseEntityBlock implements NativeEnergyCapacity {
	public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
	final boolean tiered;
	public NativeEnergyRelayBlock(BlockBehaviour.Properties properties, boolean tiered){
		// createBlockStateDefinition must add both properties, or these setValue calls throw.
		super(properties); this.tiered=tiered; registerDefaultState(stateDefinition.any().setValue(FACING,Direction.NORTH).setValue(NativeEnergyBankBlock.DIMENSION,NativeEnergyTier.OVERWORLD));
	}
	/**
	 * The tier enters by ordinal, from OVERWORLD as 0 to OMOTHOL as 3, so reordering
	 * NativeEnergyTier changes every relay's rules.
	 */
	public NativeRelayRules rules(BlockState state){ return NativeRelayRules.forTier(tiered,state.getValue(NativeEnergyBankBlock.DIMENSION).ordinal()); }
	@Override public int capacity(BlockState state){ return rules(state).capacity(); }
	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder){ builder.add(FACING,NativeEnergyBankBlock.DIMENSION); }
	/**
	 * The relay faces away from the face clicked, so placing it on a block's top gives UP; the
	 * tier stays at the default OVERWORLD.
	 */
	@Override public BlockState getStateForPlacement(BlockPlaceContext context){ return defaultBlockState().setValue(FACING,context.getClickedFace()); }
	/**
	 * The body sits against the side opposite FACING and reaches 9.6 of 16 units out; for NORTH it
	 * spans z 6.4 to 16.
	 */
	@Override protected VoxelShape getShape(BlockState state,BlockGetter level,BlockPos position,CollisionContext context){ return switch(state.getValue(FACING)){ case UP->Block.box(1.6,0,1.6,14.4,9.6,14.4); case DOWN->Block.box(1.6,6.4,1.6,14.4,16,14.4); case NORTH->Block.box(1.6,1.6,6.4,14.4,14.4,16); case SOUTH->Block.box(1.6,1.6,0,14.4,14.4,9.6); case WEST->Block.box(6.4,1.6,1.6,16,14.4,14.4); case EAST->Block.box(0,1.6,1.6,9.6,14.4,14.4);}; }
	@Override public BlockEntity newBlockEntity(BlockPos position,BlockState state){ return new NativeEnergyRelayEntity(position,state); }
	/**
	 * Clients get no ticker, and the server ticks only the relay's own entity type.
	 */
	@Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level,BlockState state,BlockEntityType<T> type){ return level.isClientSide()||type!=NativeAbyssalPort.RELAY_ENTITY.get()?null:(world,position,blockState,entity)->((NativeEnergyRelayEntity)entity).tick(); }
	/**
	 * UPDATE_ALL notifies neighbours and clients; both sides report SUCCESS, but only the server
	 * cycles FACING to its next value.
	 */
	private InteractionResult rotate(BlockState state,Level level,BlockPos position){ if(!level.isClientSide()) level.setBlock(position,state.cycle(FACING),Block.UPDATE_ALL); return InteractionResult.SUCCESS; }
	@Override protected InteractionResult useItemOn(ItemStack stack,BlockState state,Level level,BlockPos position,Player player,InteractionHand hand,BlockHitResult result){ return rotate(state,level,position); }
	@Override protected InteractionResult useWithoutItem(BlockState state,Level level,BlockPos position,Player player,BlockHitResult result){ return rotate(state,level,position); }
	/**
	 * The energy read from the stack is added once the entity exists, and addEnergy clamps it to
	 * the tier capacity.
	 */
	@Override public void setPlacedBy(Level level,BlockPos position,BlockState state,LivingEntity placer,ItemStack stack){ super.setPlacedBy(level,position,state,placer,stack); if(level.getBlockEntity(position) instanceof NativeEnergyRelayEntity entity) entity.addEnergy(NativePotentialEnergy.get(stack)); }
	/**
	 * Always yields exactly one stack; when the loot context holds no relay entity, null is passed
	 * to the item drop.
	 */
	@Override protected List<ItemStack> getDrops(BlockState state,LootParams.Builder builder){ BlockEntity source=builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY); return List.of(NativeEnergyBlockItem.drop(state,source instanceof NativeEnergyRelayEntity relay?relay:null)); }
}
