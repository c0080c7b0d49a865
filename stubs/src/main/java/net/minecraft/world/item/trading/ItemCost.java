// Stand-in for Minecraft's ItemCost: the item and count a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemCost(Item item, int count) {
    public ItemCost(Item item) { this(item, 1); }

    public ItemStack itemStack() { return new ItemStack(item, count); }

    /** The offered stack is this item and at least this many. */
    public boolean test(ItemStack stack) { return stack.is(item) && stack.getCount() >= count; }
}
