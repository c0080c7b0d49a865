/*
 * Holds a relay's stored energy and moves it on a server-side schedule. While unpowered, every 20
 * ticks it pulls from a container directly behind it, and every 40 ticks it pushes to the first
 * container ahead within range. Capacity, drain, transfer amount and range all come from the
 * block's NativeRelayRules, so they follow the current block state. Every change is saved and sent
 * to clients through the update packet.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyContainer;
import com.welvadex.abyssalcraft.api.energy.IEnergyTransporter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Relay block entity that pulls energy from behind and passes it on in its facing direction. */
public final class NativeEnergyRelayEntity extends BlockEntity implements IEnergyTransporter {
	private float energy; private long ticks;
	public NativeEnergyRelayEntity(BlockPos position, BlockState state){ super((BlockEntityType)NativeAbyssalPort.RELAY_ENTITY.get(),position,state); }
	public NativeRelayRules rules(){ return ((NativeEnergyRelayBlock)getBlockState().getBlock()).rules(getBlockState()); }
	public long nativeTicks(){ return ticks; }
	/**
	 * A redstone signal pauses the relay entirely, so ticks counts only unpowered server ticks; at
	 * tick 40 both steps run, pull before push.
	 */
	public void tick(){ if(!(level instanceof ServerLevel)||level.hasNeighborSignal(worldPosition)) return; ticks++; Direction facing=getBlockState().getValue(NativeEnergyRelayBlock.FACING);
		if(ticks%20L==0L&&canAcceptPE()){ IEnergyContainer source=container(facing.getOpposite(),1,false); if(source!=null) move(source,this,rules().drain()); } if(ticks%40L==0L&&canTransferPE()) transferPE(facing,rules().transfer()); }
	/**
	 * Scans outward one block at a time and returns the nearest IEnergyContainer; an unloaded
	 * chunk, or a full collision block when occlusion is on, ends the search with null.
	 */
	private IEnergyContainer container(Direction facing,int maximumRange,boolean occlusion){ for(int distance=1; distance<=maximumRange; distance++){ BlockPos target=worldPosition.relative(facing,distance); if(!level.hasChunkAt(target)) return null; BlockState state=level.getBlockState(target); if(occlusion&&state.isCollisionShapeFullBlock(level,target)&&!state.isAir()) return null; if(level.getBlockEntity(target) instanceof IEnergyContainer container) return container; } return null; }
	/**
	 * Moves the smallest of the request, the source's contents and the target's free space; for a
	 * request of 50 with 30 stored and 100 free, 30 moves. Only the amount actually consumed is
	 * added.
	 */
	private static void move(IEnergyContainer source,IEnergyContainer target,float requested){ if(source==target||!source.canTransferPE()||!target.canAcceptPE()) return; float amount=Math.min(requested,Math.min(source.getContainedEnergy(),target.getMaxEnergy()-target.getContainedEnergy())); if(amount>0F) target.addEnergy(source.consumeEnergy(amount)); }
	@Override public void transferPE(Direction direction,float amount){ NativePotentialEnergy.amount(amount); IEnergyContainer target=container(direction,rules().range(),true); if(target!=null) move(this,target,amount); }
	@Override public float getContainedEnergy(){ return energy; } @Override public int getMaxEnergy(){ return rules().capacity(); }
	private void changed(){ setChanged(); if(level instanceof ServerLevel) level.sendBlockUpdated(worldPosition,getBlockState(),getBlockState(),Block.UPDATE_CLIENTS); }
	/**
	 * Clamps to the tier capacity, so any excess is lost rather than returned.
	 */
	@Override public void addEnergy(float amount){ NativePotentialEnergy.amount(amount); energy=(float)Math.min(getMaxEnergy(),(double)energy+amount); changed(); }
	@Override public float consumeEnergy(float amount){ NativePotentialEnergy.amount(amount); float used=Math.min(energy,amount); energy-=used; changed(); return used; }
	@Override public boolean canAcceptPE(){ return energy<getMaxEnergy(); } @Override public boolean canTransferPE(){ return energy>0F; } @Override public BlockEntity getContainerTile(){ return this; }
	@Override protected void saveAdditional(ValueOutput output){ super.saveAdditional(output); output.putFloat("PotEnergy",energy); }
	/**
	 * A missing key loads as 0, and stored energy above the current tier's capacity is cut down to
	 * it.
	 */
	@Override protected void loadAdditional(ValueInput input){ super.loadAdditional(input); float saved=input.getFloatOr("PotEnergy",0F); NativePotentialEnergy.amount(saved); energy=Math.min(saved,getMaxEnergy()); }
	@Override public ClientboundBlockEntityDataPacket getUpdatePacket(){ return ClientboundBlockEntityDataPacket.create(this); }
	/**
	 * Sends the full saved data, including energy, as the initial sync to clients.
	 */
	public CompoundTag getUpdateTag(HolderLookup.Provider registries){ return saveWithoutMetadata(registries); }
}
