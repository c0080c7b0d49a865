// Stand-in for ironchest's ChestUpgradeItem: used on a chest of its source type, it would turn it into its target type.
package com.progwml6.ironchest.common.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public class ChestUpgradeItem extends Item {
    private final IronChestsUpgradeType type;

    public ChestUpgradeItem(IronChestsUpgradeType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    /** The chests are not modelled here, so the upgrade does nothing. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }
}
