/*
 * Registers the recipe reagent items that exist only here and turns reagent references into item
 * instances, mapping some names onto vanilla items. requiredItem() reads the built item registry
 * rather than the catalog, so it can only find these items after registration has finished.
 */
package hu.belnevik.aoa;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Recipe reagent items, either registered here or mapped to existing items. */
public final class AoaAncientLoot {

    public static final List<String> UNIQUE = List.of(
            "abyss_tokens", "nightmare_flakes", "abyssal_upgrade_kit",
            "dustopia_tokens", "darkly_powder", "darkly_upgrade_kit",
            "greckon_tokens", "ghoulasm", "haunted_upgrade_kit",
            "nether_tokens", "nether_upgrade_kit",
            "vox_ponds_tokens", "toxic_lump", "apoco_upgrade_kit",
            "ghostly_powder", "gardencia_tokens", "rosid_root", "floro_upgrade_kit",
            "small_blue_petal", "small_purple_petal");

    public static final Map<String, String> EXISTING = Map.of(
            "ivory", "minecraft:bone",
            "sapphire", "minecraft:diamond",
            "torn_cloth", "minecraft:string",
            "flammable_dust", "minecraft:gunpowder",
            "erebon_banner", "minecraft:red_banner",
            "luxon_banner", "minecraft:light_blue_banner",
            "pluton_banner", "minecraft:yellow_banner",
            "selyan_banner", "minecraft:lime_banner");

    public static void register() {
        for (String path : UNIQUE) {
            // A path already in the catalog means another registration claimed it, so this throws
            // instead of registering it twice.
            if (AoaLegacy.CATALOG.containsKey(path)) {
                throw new IllegalStateException("Duplicate original recipe reagent " + path);
            }
            // Only nightmare_flakes gets its own item class; every other reagent is a plain Item.
            AoaLootItems.item(path, path.equals("nightmare_flakes")
                    ? AoaNightmareFlakes::new : Item::new);
        }
    }

    public static Item requiredItem(String reference) {
        // Names in EXISTING map to vanilla ids, so ivory becomes minecraft:bone. Any other name
        // becomes aoa3:<name>, so ghoulasm becomes aoa3:ghoulasm. The containsKey check makes an
        // unknown id throw with the id named, instead of returning the registry's default entry.
        Identifier id = Identifier.parse(EXISTING.getOrDefault(reference, "aoa3:" + reference));
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalStateException("Missing explicit actual original/equivalent reagent " + id);
        }
        return BuiltInRegistries.ITEM.getValue(id);
    }

    private AoaAncientLoot() {
    }
}
