// Stand-in for the forgeweave tool mod's ToolItem: a modular tool with wear, breakage and enchantment rules.
package dev.torretec.forgeweave.item;

import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class ToolItem extends Item {
    public ToolItem(Properties properties) {
        super(properties);
    }

    public static boolean isBroken(ItemStack stack) {
        return stack.getOrDefault(ForgeweaveDataComponents.BROKEN.get(), false);
    }

    /** The wear that gets through: each point is ignored with the modifiers' negation chance. */
    public static int damageKeepingItem(ItemStack stack, int amount, LivingEntity user) {
        float chance = ForgeweaveModifiers.durabilityNegationChance(stack);
        int wear = 0;
        for (int i = 0; i < amount; i++) if (user.getRandom().nextFloat() >= chance) wear++;
        return wear;
    }

    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(stack);
    }

    public boolean canApplyAtEnchantingTable(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.value().isPrimaryItem(stack);
    }
}
