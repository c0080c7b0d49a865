/*
 * Checks at server start that every Deeplands item and loot table the mobs rely on exists. It
 * collects all missing entries first and then throws once, listing each as "item:" or "loot:" plus
 * its path.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootTable;

public final class OriginalDeeplandsLootContract {
    public static void validate(ServerLevel level) {
        // Runs first, so a failing boss health check throws before any item or loot entry is
        // examined.
        OriginalBossAttributes.validateMaxHealthRange();
        var errors = new ArrayList<String>();
        for (var item : List.of("chitin", "sharp_claw", "armour_plating", "copper_coin", "deeplands_tokens", "dense_rock",
                "rocky_upgrade_kit", "rock_pick_sword", "silver_coin", "gold_coin", "charged_runium_chunk",
                "deep_case", "subterranean_greatblade", "boulder_bomber", "kror_statue"))
            if (!BuiltInRegistries.ITEM.containsKey(AoaLegacy.id(item))) errors.add("item:" + item);
        // A lookup of an unknown loot key gives LootTable.EMPTY, so an identity check against it
        // marks the table as missing.
        for (var kind : OriginalDeeplandsMobs.Kind.values()) if (table(level, kind.loot) == LootTable.EMPTY) errors.add("loot:" + kind.loot);
        for (var loot : List.of("worlds/deeplands", "misc/rare_table"))
            if (table(level, loot) == LootTable.EMPTY) errors.add("loot:" + loot);
        if (!errors.isEmpty()) throw new IllegalStateException("Original Deeplands mob merge incomplete: " + errors);
    }

    /**
     * Loot tables are resolved through the server's reloadable registries, which is why a live
     * level is required.
     */
    private static LootTable table(ServerLevel level, String path) {
        return level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(
                net.minecraft.core.registries.Registries.LOOT_TABLE, AoaLegacy.id(path)));
    }

    private OriginalDeeplandsLootContract() { }
}
