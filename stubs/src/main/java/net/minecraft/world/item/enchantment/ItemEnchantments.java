// Stand-in for Minecraft's ItemEnchantments component: enchantment levels on a stack.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    /** Saved as enchantment id to level. */
    public static final com.mojang.serialization.Codec<ItemEnchantments> CODEC = com.mojang.serialization.Codec.unboundedMap(Enchantment.CODEC, com.mojang.serialization.Codec.INT)
            .xmap(ItemEnchantments::new, enchantments -> enchantments.levels);

    ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    public Set<it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap<Holder<Enchantment>> map = new it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap<>();
        levels.forEach(map::put);
        return map.object2IntEntrySet();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    public static final class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments from) {
            levels = new LinkedHashMap<>(from.levels);
        }

        public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

        /**
         * Levels above 255 are stored as given, here and in upgrade; the game caps both at 255.
         */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) levels.remove(enchantment);
            else levels.put(enchantment, level);
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) levels.merge(enchantment, level, Math::max);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(levels);
        }
    }
}
