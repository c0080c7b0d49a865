/*
 * Holds a bank's potential energy as a float and exposes two item slots through the vanilla
 * Container interface. Slot 0 drains an energy item into the bank and slot 1 charges an energy
 * item from it. Each server tick moves at most NativeEnergyRules.TRANSFER_PER_TICK per slot.
 * Capacity is read live from the owning block's state on every call, so energy is clamped against
 * it when added and when loaded. The energy and both slots persist under "PotEnergy" and the
 * standard item list.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyContainer;
import com.welvadex.abyssalcraft.api.energy.IEnergyContainerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class NativeEnergyBankEntity extends BlockEntity implements IEnergyContainer, Container {
    private float energy;
    /**
     * Counts server ticks since this entity was created or loaded; it is not saved.
     */
    private long nativeTicks;
    /**
     * Fixed at two slots: index 0 is the input source and index 1 is the output target.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);

    public NativeEnergyBankEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) NativeAbyssalPort.BANK_ENTITY.get(), pos, state);
    }

    public long nativeTicks() {
        return nativeTicks;
    }

    public void tick() {
        // Client-side ticks do nothing, so the counter and all transfers advance only on the
        // server.
        if (!(level instanceof ServerLevel))
            return;
        nativeTicks++;
        float moved = 0.0f;
        ItemStack input = items.get(0);
        if (!input.isEmpty() && input.getItem() instanceof IEnergyContainerItem source
                && source.canTransferPE(input) && canAcceptPE()) {
            // The amount is limited by the tick cap, the bank's free space and what the item
            // holds. For example, with capacity 10000, energy 9990 and an item holding 50, the
            // amount is the smaller of the cap and 10.
            float amount = Math.min(NativeEnergyRules.TRANSFER_PER_TICK,
                Math.min(getMaxEnergy() - energy, source.getContainedEnergy(input)));
            // Only what the item reports as actually consumed is credited to the bank.
            float received = source.consumeEnergy(input, amount);
            addEnergy(received);
            moved += received;
        }
        ItemStack output = items.get(1);
        if (!output.isEmpty() && output.getItem() instanceof IEnergyContainerItem target
                && target.canAcceptPE(output) && canTransferPE()) {
            // This mirrors the input step: the limit is the item's free space and the bank's
            // current energy, and only the amount actually taken from the bank is handed to the
            // item.
            float amount = Math.min(NativeEnergyRules.TRANSFER_PER_TICK,
                Math.min(target.getMaxEnergy(output) - target.getContainedEnergy(output), energy));
            float accepted = consumeEnergy(amount);
            target.addEnergy(output, accepted);
            moved += accepted;
        }
        if (moved > 0.0f)
            setChanged();
    }

    @Override public float getContainedEnergy() {
        return energy;
    }

    @Override public int getMaxEnergy() {
        // The cast assumes this entity sits on a NativeEnergyBankBlock, and the result matches
        // NativeEnergyBankBlock.capacity for the same state.
        return ((NativeEnergyBankBlock) getBlockState().getBlock()).tiered
            ? getBlockState().getValue(NativeEnergyBankBlock.DIMENSION).capacity()
            : NativeEnergyRules.BANK_CAPACITY;
    }

    @Override public void addEnergy(float amount) {
        // Runs before any change, so if this call throws, the energy stays as it was.
        NativePotentialEnergy.amount(amount);
        // The sum is done in double and then clamped to capacity. For example, capacity 10000,
        // energy 9999 and amount 5 give 10000.
        energy = (float) Math.min(getMaxEnergy(), (double) energy + amount);
        setChanged();
    }

    @Override public float consumeEnergy(float amount) {
        NativePotentialEnergy.amount(amount);
        // Never removes more than is held. For example, energy 3 and a request of 10 return 3 and
        // leave 0.
        float moved = Math.min(energy, amount);
        energy -= moved;
        setChanged();
        return moved;
    }

    @Override public boolean canAcceptPE() {
        return energy < getMaxEnergy();
    }

    @Override public boolean canTransferPE() {
        return energy > 0.0f;
    }

    @Override public BlockEntity getContainerTile() {
        return this;
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        float loaded = input.getFloatOr("PotEnergy", 0.0f);
        NativePotentialEnergy.amount(loaded);
        // A saved value above the current state's capacity is cut down to that capacity.
        energy = Math.min(loaded, getMaxEnergy());
        // A fresh empty list is made so that slots missing from the saved data end up empty rather
        // than keeping earlier contents.
        items = NonNullList.withSize(2, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putFloat("PotEnergy", energy);
        ContainerHelper.saveAllItems(output, items);
    }

    @Override public int getContainerSize() {
        return 2;
    }

    @Override public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack stack = ContainerHelper.removeItem(items, slot, count);
        if (!stack.isEmpty())
            setChanged();
        return stack;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The stack is stored first and then trimmed in place, so the slot never holds more than
        // getMaxStackSize.
        if (!stack.isEmpty() && stack.getCount() > getMaxStackSize())
            stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        // Accepts only energy items, and only in slots 0 and 1; the menu's slot mayPlace applies
        // the same item rule.
        return slot >= 0 && slot < 2 && stack.getItem() instanceof IEnergyContainerItem;
    }

    @Override public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override public void clearContent() {
        items.clear();
        setChanged();
    }
}
