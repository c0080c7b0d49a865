// Stand-in for Forge's Tags: the common "c:" tags the pack names.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * Only five tags exist here, while Forge's Tags declares many more in each of these groups and in
 * further groups.
 */
public final class Tags {
    private Tags() {}
    public static final class Biomes {
        public static final TagKey<Biome> IS_CONIFEROUS_TREE = TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("c", "is_tree/coniferous"));
        public static final TagKey<Biome> IS_SAVANNA = TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("c", "is_savanna"));
        public static final TagKey<Biome> IS_SNOWY = TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("c", "is_snowy"));
        private Biomes() {}
    }
    public static final class Blocks {
        public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores"));
        private Blocks() {}
    }
    public static final class Items {
        public static final TagKey<Item> SLIME_BALLS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "slime_balls"));
        private Items() {}
    }
}
