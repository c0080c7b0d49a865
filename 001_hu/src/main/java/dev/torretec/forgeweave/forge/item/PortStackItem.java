/*
 * Lets an item class supply per-stack attribute modifiers, enchantment rules and damage handling.
 * Its static helpers fall back to the stack's components for other items.
 */
package dev.torretec.forgeweave.forge.item;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Implemented by item classes. The helpers dispatch on the stack's item, not on the stack.
 */
public interface PortStackItem {
    ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack);

    boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment);

    int getEnchantmentLevel(ItemInstance stack, Holder<Enchantment> enchantment);

    ItemEnchantments getAllEnchantments(ItemStack stack, HolderLookup.RegistryLookup<Enchantment> lookup);

    <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<ItemStack> onBroken);

    static int baseEnchantmentLevel(ItemInstance stack, Holder<Enchantment> enchantment) {
        // Reads only the enchantments component, so levels supplied by an implementation of
        // getEnchantmentLevel are not included.
        return stack.getOrDefault(DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    static ItemAttributeModifiers attributes(ItemInstance stack) {
        // Only real ItemStacks reach the override. Other ItemInstance kinds always use the
        // attribute-modifier component, which is empty when absent.
        return stack instanceof ItemStack item && item.getItem() instanceof PortStackItem port
                ? port.getDefaultAttributeModifiers(item)
                : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
    }
}
