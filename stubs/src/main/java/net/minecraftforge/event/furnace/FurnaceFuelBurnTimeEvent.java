// Stand-in for Forge's FurnaceFuelBurnTimeEvent: asks listeners for an item's burn time as fuel;
// -1 keeps the item's own value.
package net.minecraftforge.event.furnace;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class FurnaceFuelBurnTimeEvent extends MutableEvent {
    public static final CancellableEventBus<FurnaceFuelBurnTimeEvent> BUS = CancellableEventBus.create(FurnaceFuelBurnTimeEvent.class);
    private final ItemStack itemStack;
    private final RecipeType<?> recipeType;
    private int burnTime = -1;

    public FurnaceFuelBurnTimeEvent(ItemStack itemStack, int burnTime, RecipeType<?> recipeType) {
        this.itemStack = itemStack;
        this.burnTime = burnTime;
        this.recipeType = recipeType;
    }

    public ItemStack getItemStack() { return itemStack; }

    public RecipeType<?> getRecipeType() { return recipeType; }

    public int getBurnTime() { return burnTime; }

    public void setBurnTime(int burnTime) { this.burnTime = burnTime; }
}
