// Stand-in for storagedrawers' CompTierRegistry: compacting tiers (an item, its higher tier and the rate; none registered here).
package com.jaquadro.minecraft.storagedrawers.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class CompTierRegistry {
    public static final CompTierRegistry INSTANCE = new CompTierRegistry();

    public static final class Record {
        public final ItemStack upper;
        public final ItemStack lower;
        public final int convRate;

        public Record(ItemStack upper, ItemStack lower, int convRate) {
            this.upper = upper;
            this.lower = lower;
            this.convRate = convRate;
        }
    }

    /**
     * Nothing adds records here, so findHigherTier always returns null; the real mod registers
     * tiers into it.
     */
    private final List<Record> records = new ArrayList<>();

    public Record findHigherTier(ItemStack stack) {
        for (Record record : records) if (ItemStack.isSameItem(record.lower, stack)) return record;
        return null;
    }

    private CompTierRegistry() {}
}
