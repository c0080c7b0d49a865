// Stand-in for Minecraft's Repairable component: the items that repair a stack.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Repairable(HolderSet<Item> items) {
    public boolean isValidRepairItem(ItemStack stack) {
        return items.stream().anyMatch(h -> h.value() == stack.getItem());
    }
}
