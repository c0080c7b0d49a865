// Stand-in for storagedrawers' ConversionRegistry: which items a conversion upgrade treats as the same (none registered here).
package com.jaquadro.minecraft.storagedrawers.config;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ConversionRegistry {
    public static final ConversionRegistry INSTANCE = new ConversionRegistry();

    public List<ItemStack> getEquivItems(Item item) { return List.of(); }

    public boolean isEntryValid(TagKey<Item> tag) { return false; }

    private ConversionRegistry() {}
}
