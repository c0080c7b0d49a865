// Stand-in for dimdoors' loom crafting helper: takes one item of an input and gives back its crafting remainder.
package org.dimdev.dimdoors.block.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public final class LoomCrafting {
    public static ItemStack consumeOne(ItemStack stack) {
        ItemStackTemplate remainder = stack.getCraftingRemainder();
        stack.shrink(1);
        return remainder == null ? ItemStack.EMPTY : remainder.create();
    }

    private LoomCrafting() {}
}
