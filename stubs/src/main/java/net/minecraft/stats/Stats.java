// Stand-in for Minecraft's Stats: the vanilla statistic families the code awards.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>("crafted");
    private Stats() {}
}
