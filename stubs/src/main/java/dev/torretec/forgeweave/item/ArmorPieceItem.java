// Stand-in for the forgeweave tool mod's ArmorPieceItem: a modular armor piece of one armor type.
package dev.torretec.forgeweave.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.ArmorType;

public class ArmorPieceItem extends Item {
    private final ArmorType type;

    public ArmorPieceItem(ArmorType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public ArmorType getType() {
        return type;
    }

    /** The piece's stats, or null for a stack that was never assembled. */
    public static ForgeweaveDataComponents.ToolStats stats(ItemStack stack) {
        return stack.get(ForgeweaveDataComponents.TOOL_STATS.get());
    }
}
