// Stand-in for the forgeweave tool mod's GrantedEnchantments: enchantment levels a tool's modifiers grant, kept on the stack.
package dev.torretec.forgeweave.modifier;

import dev.torretec.forgeweave.item.ForgeweaveDataComponents;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class GrantedEnchantments {
    public static ItemEnchantments of(ItemStack stack) {
        return stack.getOrDefault(ForgeweaveDataComponents.GRANTED_ENCHANTMENTS.get(), ItemEnchantments.EMPTY);
    }

    /** Raises the granted level by levels, kept within 0..255; a non-positive change leaves the stack as it is. */
    public static void upgrade(ItemStack stack, Holder<Enchantment> enchantment, int levels) {
        if (levels <= 0) return;
        ItemEnchantments.Mutable granted = new ItemEnchantments.Mutable(of(stack));
        granted.set(enchantment, (int) Math.min(255L, (long) granted.getLevel(enchantment) + levels));
        stack.set(ForgeweaveDataComponents.GRANTED_ENCHANTMENTS.get(), granted.toImmutable());
    }

    private GrantedEnchantments() {}
}
