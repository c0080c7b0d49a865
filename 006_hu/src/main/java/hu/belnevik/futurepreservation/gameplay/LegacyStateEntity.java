/*
 * Block entity shared by the Phase blocks: the scaffolding variants keep nine hidden slots and the
 * blast furnace three (0 input, 1 fuel, 2 output). legacyData holds the original procedures'
 * per-block values (dist, complete, burn, ...) and is saved with the slots.
 * originalBlastTick is the blast furnace's timer step: with something to smelt and coal or
 * charcoal as fuel it burns one fuel item and counts it; it never makes an output of its own.
 */
package hu.belnevik.futurepreservation.gameplay;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class LegacyStateEntity extends BlockEntity implements Container {
    public CompoundTag legacyData = new CompoundTag();
    private final NonNullList<ItemStack> items;

    public LegacyStateEntity(BlockPos pos, BlockState state) {
        super(LegacyGameplayBlocks.STATE.get(), pos, state);
        boolean blast = state.getBlock() instanceof LegacyGameplayBlocks.Phase phase
                && phase.originalId().equals("blastfurnace");
        items = NonNullList.withSize(blast ? 3 : 9, ItemStack.EMPTY);
    }

    public void originalBlastTick() {
        ItemStack input = getItem(0), fuel = getItem(1);
        if (items.size() != 3 || input.isEmpty() || !(fuel.is(Items.COAL) || fuel.is(Items.CHARCOAL))) {
            return;
        }
        fuel.shrink(1);
        legacyData.putDouble("burn", legacyData.getDoubleOr("burn", 0.0) + 1.0);
        setChanged();
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack removed = ContainerHelper.removeItem(items, slot, count);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < items.size(); slot++) items.set(slot, ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.store("legacy_data", CompoundTag.CODEC, legacyData);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        clearContent();
        ContainerHelper.loadAllItems(input, items);
        legacyData = input.read("legacy_data", CompoundTag.CODEC).orElseGet(CompoundTag::new);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) Containers.dropContents(level, pos, this);
        super.preRemoveSideEffects(pos, state);
    }
}
