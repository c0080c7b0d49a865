// Stand-in for Minecraft's MerchantOffer: one trade (costs, result) and how often it was used.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int uses;

    public MerchantOffer(ItemCost costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost costA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemCost getItemCostA() { return baseCostA; }
    public Optional<ItemCost> getItemCostB() { return costB; }
    public ItemStack getResult() { return result; }
    public int getUses() { return uses; }
    public void setUses(int uses) { this.uses = uses; }
    public int getMaxUses() { return maxUses; }
    public int getXp() { return xp; }
    public void increaseUses() { uses++; }
    public boolean isOutOfStock() { return uses >= maxUses; }

    /** The offered stacks pay for this trade. */
    public boolean satisfiedBy(ItemStack a, ItemStack b) {
        // Only A's base count is checked, and without cost B any second stack passes; the game
        // adjusts A's count by demand and discounts and requires an empty B.
        return baseCostA.test(a) && costB.map(cost -> cost.test(b)).orElse(true);
    }
}
