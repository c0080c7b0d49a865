/*
 * Defines an item that only carries a fixed harvest amount and harvest level modifier, set when it
 * is built.
 */
package hu.belnevik.aoa;

import net.minecraft.world.item.Item;

public final class InfusionBowl extends Item {
    public final int harvestAmount;
    public final int harvestLevelModifier;

    public InfusionBowl(Properties properties, int harvestAmount, int harvestLevelModifier) {
        super(properties);
        this.harvestAmount = harvestAmount;
        this.harvestLevelModifier = harvestLevelModifier;
    }
}
