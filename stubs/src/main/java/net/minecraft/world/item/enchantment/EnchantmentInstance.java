// Stand-in for Minecraft's EnchantmentInstance: an enchantment at a level.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

public record EnchantmentInstance(Holder<Enchantment> enchantment, int level) {}
