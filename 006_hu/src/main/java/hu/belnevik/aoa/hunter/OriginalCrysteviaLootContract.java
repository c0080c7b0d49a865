/*
 * Checks at server start that every item and loot table the Crystevia constructs depend on exists.
 * validate first runs the boss max-health range check, then collects every missing registry item
 * and every missing loot table into one list. It throws a single IllegalStateException listing
 * them all, so one run reports every gap rather than only the first.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootTable;

/** Startup validation for Original Crystevia entity/loot assets. */
public final class OriginalCrysteviaLootContract {
    /** Item ids that must be registered for the Crystevia entities and loot. */
    public static final List<String> ITEMS = List.of(
            "blue_druse", "green_druse", "purple_druse", "red_druse", "white_druse", "yellow_druse",
            "crystevia_tokens", "copper_coin", "blank_realmstone", "immortallis_realmstone", "rainbow_druse",
            "life_rune", "crystal_staff", "cryston_staff", "proton", "crystocore_statue", "magic_repair_dust",
            "silver_coin", "gold_coin", "small_skill_crystal", "medium_skill_crystal", "large_skill_crystal"
    );

    /**
     * Needs a level whose server has already loaded its reloadable registries; otherwise every
     * table lookup would come back empty.
     */
    public static void validate(ServerLevel level) {
        OriginalBossAttributes.validateMaxHealthRange();
        List<String> missing = new ArrayList<>();
        for (String path : ITEMS) {
            // Entries are prefixed "item:" or "loot:" so the exception message shows which
            // registry is missing each path.
            if (!BuiltInRegistries.ITEM.containsKey(AoaLegacy.id(path))) missing.add("item:" + path);
        }
        for (var kind : OriginalCrysteviaMobs.Kind.values()) {
            // A missing table is detected by identity with LootTable.EMPTY, which the lookup
            // returns for unknown keys; a table defined but empty under another instance would
            // pass.
            if (table(level, kind.loot()) == LootTable.EMPTY) missing.add("loot:" + kind.loot());
        }
        for (String path : List.of("worlds/crystevia", "misc/rare_table")) {
            if (table(level, path) == LootTable.EMPTY) missing.add("loot:" + path);
        }
        if (!missing.isEmpty()) throw new IllegalStateException("Original Crystevia entity closure incomplete: " + missing);
    }

    /**
     * Every path is resolved under the AoaLegacy namespace, the same way the item ids are.
     */
    private static LootTable table(ServerLevel level, String path) {
        return level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id(path)));
    }

    private OriginalCrysteviaLootContract() {}
}
