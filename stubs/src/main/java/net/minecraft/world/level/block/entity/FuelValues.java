// Stand-in for Minecraft's FuelValues: how long items burn in a furnace (the item's cooking-fuel
// component, else the vanilla value for the common fuels).
package net.minecraft.world.level.block.entity;

import java.util.Map;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FuelValues {
    private static final Map<Item, Integer> VANILLA = Map.of(Items.COAL, 1600, Items.CHARCOAL, 1600, Items.STICK, 100,
            Items.DRIED_KELP_BLOCK, 4001, Items.OAK_LOG, 300);

    private FuelValues() {}

    public static int burnDuration(ItemStack stack) {
        var fuel = stack.get(DataComponents.COOKING_FUEL);
        if (fuel != null) return fuel.burnTime().resolve();
        return VANILLA.getOrDefault(stack.getItem(), 0);
    }
}
