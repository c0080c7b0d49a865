// Stand-in for Minecraft's AbstractFurnaceBlockEntity: input, fuel and result slots; fuel burns
// (its time asked of Forge's FurnaceFuelBurnTimeEvent) while a cooking recipe accepts the input,
// which turns into the result after the cooking time.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.event.furnace.FurnaceFuelBurnTimeEvent;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTimeRemaining;
    int litTotalTime;
    int cookingTimer;
    /**
     * Never updated from the recipe here, unlike Minecraft, which takes each recipe's own cooking
     * time.
     */
    int cookingTotalTime = 200;
    private final RecipeType<?> recipeType;
    protected final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) { case 0 -> litTimeRemaining; case 1 -> litTotalTime; case 2 -> cookingTimer; case 3 -> cookingTotalTime; default -> 0; };
        }

        @Override public void set(int index, int value) {
            switch (index) { case 0 -> litTimeRemaining = value; case 1 -> litTotalTime = value; case 2 -> cookingTimer = value; case 3 -> cookingTotalTime = value; default -> { } }
        }

        @Override public int getCount() { return 4; }
    };

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<?> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    public boolean isLit() { return litTimeRemaining > 0; }

    /** The item's burn time, as Forge's fuel event settles it (-1 from the event keeps the item's value). */
    private int getBurnDuration(ServerLevel level, ItemStack fuel) {
        if (fuel.isEmpty()) return 0;
        int base = FuelValues.burnDuration(fuel);
        FurnaceFuelBurnTimeEvent event = new FurnaceFuelBurnTimeEvent(fuel, base, recipeType);
        FurnaceFuelBurnTimeEvent.BUS.post(event);
        return event.getBurnTime() < 0 ? base : event.getBurnTime();
    }

    private float getSpeedMultiplier(ServerLevel level, ItemStack fuel) {
        var component = fuel.get(net.minecraft.core.component.DataComponents.COOKING_FUEL);
        return component == null ? 1.0F : component.speedMultiplier().resolve();
    }

    @Override public int getContainerSize() { return items.size(); }

    @Override protected NonNullList<ItemStack> getItems() { return items; }

    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }

    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == 2) return false;
        // Minecraft also accepts an empty bucket in the fuel slot when that slot holds none; this
        // stub does not.
        if (slot != 1) return true;
        return level instanceof ServerLevel server ? getBurnDuration(server, stack) > 0 : FuelValues.burnDuration(stack) > 0;
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        if (wasLit) furnace.litTimeRemaining--;
        ItemStack input = furnace.items.get(0), fuel = furnace.items.get(1);
        // This always looks up smelting recipes, unlike Minecraft, which uses the furnace's own
        // recipe type, so smokers and blast furnaces here cook as plain furnaces.
        var recipe = input.isEmpty() ? java.util.Optional.<ItemStack>empty()
                : level.getServer().getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), level)
                        .map(holder -> holder.value().assemble(new SingleRecipeInput(input)));
        ItemStack output = furnace.items.get(2);
        boolean canBurn = recipe.isPresent() && (output.isEmpty() || ItemStack.isSameItemSameComponents(output, recipe.get())
                && output.getCount() + recipe.get().getCount() <= output.getMaxStackSize());
        if (!furnace.isLit() && canBurn && !fuel.isEmpty()) {
            int burn = furnace.getBurnDuration(level, fuel);
            if (burn > 0) {
                furnace.litTimeRemaining = furnace.litTotalTime = burn;
                // Unlike Minecraft, no remainder, such as the bucket left by lava, is put back in
                // the fuel slot.
                fuel.shrink(1);
            }
        }
        if (furnace.isLit() && canBurn) {
            if (++furnace.cookingTimer >= furnace.cookingTotalTime) {
                furnace.cookingTimer = 0;
                if (output.isEmpty()) furnace.items.set(2, recipe.get().copy());
                else output.grow(recipe.get().getCount());
                input.shrink(1);
            }
        } else {
            furnace.cookingTimer = Math.max(0, furnace.cookingTimer - 2);
        }
        // Unlike Minecraft, the block's LIT state is never updated here; only the entity is marked
        // changed.
        if (wasLit != furnace.isLit() || furnace.isLit()) furnace.setChanged();
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        net.minecraft.world.ContainerHelper.saveAllItems(output, items);
        output.putInt("lit_time_remaining", litTimeRemaining);
        output.putInt("lit_total_time", litTotalTime);
        output.putInt("cooking_time_spent", cookingTimer);
        output.putInt("cooking_total_time", cookingTotalTime);
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(3, ItemStack.EMPTY);
        net.minecraft.world.ContainerHelper.loadAllItems(input, items);
        litTimeRemaining = input.getIntOr("lit_time_remaining", 0);
        litTotalTime = input.getIntOr("lit_total_time", 0);
        cookingTimer = input.getIntOr("cooking_time_spent", 0);
        cookingTotalTime = input.getIntOr("cooking_total_time", 200);
    }
}
