// Stand-in for the forgeweave tool mod's part builder list: each buildable part and its material cost.
package dev.torretec.forgeweave.menu;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class PartBuilderRecipes {
    public record Entry(Supplier<Item> part, int cost) {}

    /** Empty: the mod's parts are not here. */
    public static final List<Entry> ENTRIES = List.of();

    private PartBuilderRecipes() {}
}
