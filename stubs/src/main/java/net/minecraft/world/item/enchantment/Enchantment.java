// Stand-in for Minecraft's Enchantment: a data-driven enchantment (its name, top level and the items it fits).
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel, EnchantmentDefinition definition) {
    /** An enchantment by registry id (resolved through the registry ops in use). */
    public static final com.mojang.serialization.Codec<net.minecraft.core.Holder<Enchantment>> CODEC =
            net.minecraft.resources.RegistryFixedCodec.create(net.minecraft.core.registries.Registries.ENCHANTMENT);

    /** Whether the enchantment may go on the stack (its supported items). */
    public boolean canEnchant(net.minecraft.world.item.ItemStack stack) { return isSupportedItem(stack); }

    /** Which items take the enchantment, and on which it shows up at the enchanting table. */
    public record EnchantmentDefinition(net.minecraft.core.HolderSet<net.minecraft.world.item.Item> supportedItems,
                                        java.util.Optional<net.minecraft.core.HolderSet<net.minecraft.world.item.Item>> primaryItems) {}

    /** An enchantment no item takes. */
    public Enchantment(Component description, int maxLevel) {
        this(description, maxLevel, new EnchantmentDefinition(net.minecraft.core.HolderSet.direct(), java.util.Optional.empty()));
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public net.minecraft.core.HolderSet<net.minecraft.world.item.Item> getSupportedItems() {
        return definition.supportedItems();
    }

    public boolean isSupportedItem(net.minecraft.world.item.ItemStack stack) {
        return definition.supportedItems().contains(stack.typeHolder());
    }

    public boolean isPrimaryItem(net.minecraft.world.item.ItemStack stack) {
        return isSupportedItem(stack) && definition.primaryItems().map(items -> items.contains(stack.typeHolder())).orElse(true);
    }
}
