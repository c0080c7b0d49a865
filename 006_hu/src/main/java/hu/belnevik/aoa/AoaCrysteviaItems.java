/*
 * The nested loops produce twelve items, a gemstones and a crystal item per colour such as
 * red_gemstones and red_crystal, plus two standalone items, all plain Item instances.
 */
package hu.belnevik.aoa;

import net.minecraft.world.item.Item;

/** Registers the Crystevia gemstone, crystal and crystallite items. */
public final class AoaCrysteviaItems {
    private AoaCrysteviaItems() {}

    public static void register() {
        for (String colour : new String[]{
                "blue", "green", "purple", "red", "white", "yellow"
        }) {
            for (String suffix : new String[]{"_gemstones", "_crystal"}) {
                AoaLootItems.item(colour + suffix, Item::new);
            }
        }
        AoaLootItems.item("giant_crystal", Item::new);
        AoaLootItems.item("crystallite", Item::new);
    }
}
