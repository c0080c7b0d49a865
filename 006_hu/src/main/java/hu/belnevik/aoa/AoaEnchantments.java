/*
 * Finds a mod enchantment by its short name in the level's registry and reads its level on a
 * stack.
 */
package hu.belnevik.aoa;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/** Looks up the level of a mod enchantment on an item stack. */
public final class AoaEnchantments {
    public static int level(Level level, ItemStack stack, String name) {
        // getOrThrow throws if the name is not registered; a stack without the enchantment yields
        // level 0.
        var holder = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, AoaLegacy.id(name)));
        return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
    }
}
