/*
 * Registers nineteen loot items, each as a plain Item created through AoaLootItems.item.
 */
package hu.belnevik.aoa;

import java.util.List;

import net.minecraft.world.item.Item;

public final class AoaDimensionLoot {
    public static void register() {
        for (String id : List.of("chitin", "sharp_claw", "armour_plating", "deeplands_tokens", "dense_rock", "rocky_upgrade_kit", "boulder_dash", "power_core", "blue_druse", "green_druse", "purple_druse", "red_druse", "white_druse", "yellow_druse", "rainbow_druse", "crystevia_tokens", "void_scales", "rammerhead_hide", "urka_hide")) {
            // Throws before registering if an id already appears in AoaLegacy.CATALOG, so a
            // repeated id fails with an exception naming it.
            if (AoaLegacy.CATALOG.containsKey(id)) throw new IllegalStateException("Duplicate original loot registration " + id);
            AoaLootItems.item(id, Item::new);
        }
    }

    private AoaDimensionLoot() {
    }
}
