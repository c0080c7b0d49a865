/*
 * Block entity behind both collectors and pedestals: it stores potential energy up to a capacity
 * taken from its block, and a pedestal also charges the item in its single slot on each server
 * tick. Collectors have no slot and push a client update on every energy change. Pedestals batch
 * these updates, flushing pending ones every 20 ticks or immediately on slot changes. Energy and
 * items are saved under the block-entity tag, which also serves as the client update tag.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyCollector;
import com.welvadex.abyssalcraft.api.energy.IEnergyContainerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class NativeEnergyNodeEntity extends BlockEntity implements IEnergyCollector, Container {
    private float energy;
    private long ticks;
    private boolean pendingSync;
    /**
     * Sized from the block's pedestal flag: one slot for pedestals, none for collectors.
     */
    private NonNullList<ItemStack> items;

    public NativeEnergyNodeEntity(BlockPos pos, BlockState state) {
        super(NativeAbyssalPort.NODE_ENTITY.get(), pos, state);
        items = NonNullList.withSize(((NativeEnergyNodeBlock) state.getBlock()).pedestal ? 1 : 0, ItemStack.EMPTY);
    }
    public long nativeTicks() { return ticks; }

    /**
     * Does nothing on the client; ticks counts only server ticks and drives the 20-tick sync
     * cadence.
     */
    public void tick() {
        if (!(level instanceof ServerLevel)) return;
        ticks++;
        if (getContainerSize() > 0) {
            ItemStack stack = getItem(0);
            if (!stack.isEmpty() && stack.getItem() instanceof IEnergyContainerItem receiver && receiver.canAcceptPE(stack) && canTransferPE()) {
                // Moves at most 20 per tick, limited by stored energy and by the room left in the
                // item; e.g. 100 stored and a book at 4999 of 5000 moves 1.
                float quota = Math.min(20.0F, Math.min(energy, receiver.getMaxEnergy(stack) - receiver.getContainedEnergy(stack)));
                // The item receives what consumeEnergy actually took, so the total is conserved.
                float used = consumeEnergy(quota); receiver.addEnergy(stack, used); pendingSync = true;
            }
        }
        if (pendingSync && ticks % 20 == 0) sync();
    }
    private void sync() { pendingSync = false; if (level instanceof ServerLevel) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS); }

    @Override public float getContainedEnergy() { return energy; }
    @Override public int getMaxEnergy() { return ((NativeEnergyCapacity) getBlockState().getBlock()).capacity(getBlockState()); }
    /**
     * Adds in double precision and clamps at capacity, discarding any surplus; collectors, which
     * have no slots, sync immediately.
     */
    @Override public void addEnergy(float amount) { NativePotentialEnergy.amount(amount); energy = (float) Math.min(getMaxEnergy(), (double) energy + amount); setChanged(); pendingSync = true; if (getContainerSize() == 0) sync(); }
    /**
     * Never takes more than is stored: with 50 stored, consumeEnergy(80) returns 50 and leaves 0.
     */
    @Override public float consumeEnergy(float amount) { NativePotentialEnergy.amount(amount); float used = Math.min(energy, amount); energy -= used; setChanged(); pendingSync = true; if (getContainerSize() == 0) sync(); return used; }
    @Override public boolean canAcceptPE() { return energy < getMaxEnergy(); }
    @Override public boolean canTransferPE() { return energy > 0; }
    @Override public BlockEntity getContainerTile() { return this; }

    @Override protected void saveAdditional(ValueOutput out) { super.saveAdditional(out); out.putFloat("PotEnergy", energy); ContainerHelper.saveAllItems(out, items); }
    @Override protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A saved value above the block's current capacity is clamped, and a missing key loads as
        // 0.
        float value = in.getFloatOr("PotEnergy", 0.0F); NativePotentialEnergy.amount(value); energy = Math.min(value, getMaxEnergy());
        // The slot list is rebuilt from the block state before items are read, so the slot count
        // always follows the block.
        items = NonNullList.withSize(((NativeEnergyNodeBlock) getBlockState().getBlock()).pedestal ? 1 : 0, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(in, items);
    }
    @Override public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registry) { return saveWithoutMetadata(registry); }

    @Override public int getContainerSize() { return items.size(); }
    @Override public int getMaxStackSize() { return 1; }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    /**
     * Stores a one-item copy, so a larger stack placed here shrinks to a single item.
     */
    @Override public void setItem(int slot, ItemStack item) { items.set(slot, item.isEmpty() ? ItemStack.EMPTY : item.copyWithCount(1)); setChanged(); sync(); }
    @Override public ItemStack removeItem(int slot, int count) { ItemStack item = ContainerHelper.removeItem(items, slot, count); if (!item.isEmpty()) { setChanged(); sync(); } return item; }
    /**
     * Takes the item without marking the entity changed or syncing.
     */
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    @Override public void clearContent() { items.clear(); setChanged(); sync(); }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
}
