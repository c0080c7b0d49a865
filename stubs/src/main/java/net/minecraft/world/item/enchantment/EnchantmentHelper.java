// Stand-in for Minecraft's EnchantmentHelper: reads enchantment levels off item stacks.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, net.minecraft.world.item.ItemInstance stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** The enchantments on the stack (stored ones for an enchanted book). */
    /** An enchanted book holding the enchantment at its level (as stored enchantments). */
    public static ItemStack createBook(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        stored.set(instance.enchantment(), instance.level());
        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        return book;
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(stack.has(DataComponents.STORED_ENCHANTMENTS) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }
    /** The highest level of the enchantment on any item the entity has equipped. */
    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, net.minecraft.world.entity.LivingEntity entity) {
        int best = 0;
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) best = Math.max(best, getItemEnchantmentLevel(enchantment, entity.getItemBySlot(slot)));
        return best;
    }

    /** Enchants the item at the level from the enchantments available (the stand-in registry offers none, so it stays plain). */
    public static net.minecraft.world.item.ItemStack enchantItem(net.minecraft.util.RandomSource random, net.minecraft.world.item.ItemStack stack, int level, net.minecraft.core.RegistryAccess registries, java.util.Optional<?> options) { return stack; }

    /** Runs the attacker's post-attack enchantment effects (thorns, fire aspect...); the stand-in models none. */
    public static void doPostAttackEffects(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.Entity target, net.minecraft.world.damagesource.DamageSource source) {}
}
