// Stand-in for Minecraft's FurnaceBlockEntity: the furnace, smelting with fuel.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ties the furnace to smelting recipes and opens a FurnaceMenu over the base class's dataAccess.
 */
public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public FurnaceBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.FURNACE, pos, state, net.minecraft.world.item.crafting.RecipeType.SMELTING); }

    @Override protected Component getDefaultName() { return Component.translatable("container.furnace"); }
    @Override protected AbstractContainerMenu createMenu(int id, Inventory inventory) { return new net.minecraft.world.inventory.FurnaceMenu(id, inventory, this, dataAccess); }
}
