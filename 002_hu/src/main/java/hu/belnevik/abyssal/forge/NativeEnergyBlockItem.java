/*
 * Builds one-item block stacks that report an energy capacity from the dimension tier stored in
 * their block-state component, and keep their stored energy through NativePotentialEnergy. drop
 * turns a removed block's state and its container into such a stack. A node block's setPlacedBy
 * later reads that energy back off the placed item.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyContainer;
import com.welvadex.abyssalcraft.api.energy.IEnergyContainerItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Block item carrying a native energy block's dimension tier and stored energy. */
public final class NativeEnergyBlockItem extends BlockItem implements IEnergyContainerItem {
    public NativeEnergyBlockItem(Block block, Item.Properties properties) {
        // stacksTo(1) keeps every stack at one item, so energy stored on a stack always belongs to
        // exactly one block.
        super(block, properties.stacksTo(1));
    }

    @Override
    public int getMaxEnergy(ItemStack stack) {
        var block = getBlock();
        // The stored block-state properties are applied over the block's default state, so a stack
        // without the component reports the default tier's capacity.
        var state = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY)
                .apply(block.defaultBlockState());
        // The block must implement NativeEnergyCapacity; any other block makes this cast throw
        // ClassCastException.
        return ((NativeEnergyCapacity) block).capacity(state);
    }

    @Override public float getContainedEnergy(ItemStack s) { return NativePotentialEnergy.get(s); }
    /**
     * Throws for any count other than one, an empty stack (count 0) included, before energy is
     * changed.
     */
    private static void single(ItemStack s) {
        if (s.getCount() != 1) throw new IllegalArgumentException("One energy-block item must represent one block");
    }
    @Override public void addEnergy(ItemStack s, float e) { single(s); NativePotentialEnergy.add(this, s, e); }
    @Override public float consumeEnergy(ItemStack s, float e) { single(s); return NativePotentialEnergy.consume(s, e); }
    /**
     * Unlike add and consume, these probes return false for a wrong count instead of throwing.
     */
    @Override public boolean canAcceptPE(ItemStack s) { return s.getCount() == 1 && getContainedEnergy(s) < getMaxEnergy(s); }
    @Override public boolean canTransferPE(ItemStack s) { return s.getCount() == 1 && getContainedEnergy(s) > 0F; }

    /** Converts a removed block to an item, keeping its dimension tier and the container's energy. */
    public static ItemStack drop(BlockState state, IEnergyContainer source) {
        var stack = new ItemStack(state.getBlock());
        // Only the DIMENSION property is copied into the component; other state properties are not
        // kept on the item.
        stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY
                .with(NativeEnergyBankBlock.DIMENSION, state));
        // A null container gives an item holding zero energy.
        NativePotentialEnergy.set(stack, source == null ? 0F : source.getContainedEnergy());
        return stack;
    }
}
