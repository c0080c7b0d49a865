// Stand-in for Forge's IForgeItem: the stack-aware hooks Forge adds to every Item (here the crafting remainder).
package net.minecraftforge.common.extensions;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public interface IForgeItem {
    /** The stack left in the grid after crafting with this one, or null for none (the item's own remainder). */
    default ItemStackTemplate getCraftingRemainder(ItemStack stack) {
        return ((Item) this).getCraftingRemainder();
    }
}
