// Stand-in for Minecraft's ReloadableServerRegistries: the registries reloaded with data packs.
package net.minecraft.server;

import net.minecraft.core.HolderLookup;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public record Holder(HolderLookup.Provider lookup) {
        public net.minecraft.world.level.storage.loot.LootTable getLootTable(net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key) {
            return lootTable(lookup, key);
        }
    }

    /** The loot table of the key, or the empty table. */
    public static net.minecraft.world.level.storage.loot.LootTable lootTable(HolderLookup.Provider lookup,
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key) {
        return lookup.lookup(net.minecraft.core.registries.Registries.LOOT_TABLE).flatMap(registry -> registry.getOptional(key.identifier()))
                .orElse(net.minecraft.world.level.storage.loot.LootTable.EMPTY);
    }
}
