// Stand-in for ironchest's chest block entity: a container of its type's size.
package com.progwml6.ironchest.common.block.regular.entity;

import com.progwml6.ironchest.common.block.IronChestsTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractIronChestBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items;
    private final IronChestsTypes type;

    public AbstractIronChestBlockEntity(IronChestsTypes type, BlockPos pos, BlockState state) {
        super(null, pos, state);
        this.type = type;
        this.items = NonNullList.withSize(type.size, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return type.size; }

    @Override protected Component getDefaultName() { return Component.translatable("container.ironchest." + type.name().toLowerCase(java.util.Locale.ROOT) + "_chest"); }

    /**
     * This stub makes no menu and returns null, whereas ironchest's entity builds a chest menu for
     * its type.
     */
    @Override protected AbstractContainerMenu createMenu(int id, Inventory inventory) { return null; }

    @Override protected NonNullList<ItemStack> getItems() { return items; }

    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
}
