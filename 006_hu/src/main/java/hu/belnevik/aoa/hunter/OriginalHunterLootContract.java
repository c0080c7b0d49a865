/*
 * Checks at startup that what the hunter mobs rely on is actually present: that every listed item
 * id is registered and that every listed loot table resolves to a non-empty table on the running
 * server. All gaps are collected first, and then a single exception names them all, so the
 * integration fails as a whole rather than at the first missing entry.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootTable;

public final class OriginalHunterLootContract {
    /**
     * Entries here must be full namespace:path item ids, because they are parsed as given rather
     * than prefixed.
     */
    public static final List<String> ITEMS = List.of(
            "aoa3:rammerhead_hide","aoa3:urka_hide","aoa3:power_core","aoa3:colour_cannon","aoa3:copper_coin",
            "aoa3:giant_skill_crystal","aoa3:golden_upgrade_kit","natura:barley_seeds","aoa3:large_skill_crystal",
            "aoa3:magic_repair_dust","aoa3:medium_skill_crystal","aoa3:scrap_metal","aoa3:small_skill_crystal",
            "natura:barley_seeds","aoa3:void_scales","minecraft:bone","minecraft:coal","minecraft:diamond",
            "minecraft:emerald","minecraft:enchanted_golden_apple","minecraft:experience_bottle","minecraft:ghast_tear",
            "minecraft:iron_nugget","minecraft:nether_star");
    /**
     * Entries here are bare paths that get AoaLegacy's namespace when they are checked.
     */
    public static final List<String> TABLES = List.of(
            "entities/mobs/overworld/rammerhead","entities/mobs/overworld/scrubby","entities/mobs/overworld/urka",
            "entities/mobs/overworld/vertebron","entities/mobs/overworld/roloscope","entities/mobs/overworld/terrestrial",
            "entities/mobs/overworld/walker","entities/mobs/overworld/anemia","entities/mobs/overworld/modulo",
            "entities/mobs/overworld/linger","entities/mobs/overworld/bloodmist","entities/mobs/overworld/dark_beast",
            "entities/mobs/overworld/host","entities/mobs/overworld/irkling","entities/mobs/overworld/night_watcher",
            "entities/mobs/overworld/skellox","entities/mobs/overworld/void_walker","misc/rare_table","worlds/overworld");

    public static void validate(ServerLevel level) {
        ArrayList<String> missing = new ArrayList<>();
        // An item counts as missing when the registry has no entry under the parsed id.
        for (String item : ITEMS) if (!BuiltInRegistries.ITEM.containsKey(Identifier.parse(item))) missing.add(item);
        for (String table : TABLES) {
            var key = ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id(table));
            // A table is counted as missing when the lookup returns the same object as
            // LootTable.EMPTY.
            if (level.getServer().reloadableRegistries().getLootTable(key) == LootTable.EMPTY) {
                // Missing tables are reported with a "loot_table:aoa3:" prefix, which sets them
                // apart from missing item ids in the message.
                missing.add("loot_table:aoa3:" + table);
            }
        }
        // Nothing is thrown until both lists have been scanned, so one failure reports every
        // missing entry.
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Original Hunter integration incomplete: " + missing);
        }
    }

    private OriginalHunterLootContract() {
    }
}
