/*
 * Holds a potential-energy buffer from 0 to 1000 for idol block entities and exposes it through
 * the IEnergyCollector operations. Adding clamps at the capacity and drops the excess, so 950 plus
 * 100 stores 1000. Consuming removes at most what is buffered, so asking for 30 from 20 returns 20
 * and leaves 0. Both reject negative, NaN or infinite amounts with an exception and call
 * setChanged so the new value gets saved. The cooldown is only stored and restored here.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyCollector;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Shared PE storage for idol block entities. */
public abstract class NativeIdolOfFadingEnergy extends BlockEntity implements IEnergyCollector {
	/** PE storage size. */
	protected static final int CAPACITY = 1000;
	/** Buffered PE and the saved cooldown. */
	protected float energy; protected int cooldown;

	protected NativeIdolOfFadingEnergy(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

	/** @return buffered PE. */
	@Override public float getContainedEnergy() { return energy; }
	/** @return idol capacity. */
	@Override public int getMaxEnergy() { return CAPACITY; }
	/** Adds finite, non-negative PE without exceeding the capacity. */
	@Override public void addEnergy(float amount) { if (!Float.isFinite(amount) || amount < 0) throw new IllegalArgumentException("Invalid PE"); energy = Math.min(CAPACITY, energy + amount); setChanged(); }
	/** Extracts at most the buffered amount. */
	@Override public float consumeEnergy(float amount) { if (!Float.isFinite(amount) || amount < 0) throw new IllegalArgumentException("Invalid PE"); float removed = Math.min(energy, amount); energy -= removed; setChanged(); return removed; }
	/** @return true while the buffer is below capacity. */
	@Override public boolean canAcceptPE() { return energy < CAPACITY; }
	/** @return true when positive PE can be extracted. */
	@Override public boolean canTransferPE() { return energy > 0; }
	/** @return this block entity. */
	@Override public BlockEntity getContainerTile() { return this; }

	/**
	 * Writes under the same keys that loadAdditional reads, so renaming either key breaks loading
	 * of existing saves.
	 */
	@Override protected void saveAdditional(ValueOutput output) { super.saveAdditional(output); output.putFloat("PotEnergy", energy); output.putInt("Cooldown", cooldown); }
	@Override protected void loadAdditional(ValueInput input) {
		// Missing keys default to 0. A saved PE that is non-finite, negative or above 1000 aborts
		// loading with an exception rather than being clamped, while the cooldown is taken without
		// any range check.
		super.loadAdditional(input); float loaded = input.getFloatOr("PotEnergy", 0); if (!Float.isFinite(loaded) || loaded < 0 || loaded > CAPACITY) throw new IllegalStateException("Invalid original idol saved PE"); energy = loaded; cooldown = input.getIntOr("Cooldown", 0);
	}
}
