// Stand-in for Minecraft's BrewingStandBlockEntity: three bottle slots, a reagent slot and fuel, brewing over time.
package net.minecraft.world.level.block.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.BrewingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Brews by timer over five slots (bottles 0 to 2, reagent 3, fuel 4). Unlike Minecraft's class, it
 * neither implements WorldlyContainer nor overrides canPlaceItem, so it sets no per-face or
 * per-slot item limits.
 */
public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    private static final RecipeManager.CachedCheck<BrewingRecipe.Input, BrewingRecipe> RECIPES = RecipeManager.createCheck(BrewingRecipe.TYPE);
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int brewTime;
    private int fuel;
    private net.minecraft.world.item.Item ingredient;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BREWING_STAND, pos, state); }

    @Override protected Component getDefaultName() { return Component.translatable("container.brewing"); }
    @Override protected AbstractContainerMenu createMenu(int id, Inventory inventory) { return new net.minecraft.world.inventory.BrewingStandMenu(id, inventory, this); }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    @Override public int getContainerSize() { return items.size(); }

    /**
     * One tick: a blaze powder refuels (20 brews); a brew takes 400 ticks and ends when the bottles
     * or the reagent no longer brew; a brewable stand with fuel starts one.
     */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuel = stand.items.get(4);
        if (stand.fuel <= 0 && fuel.is(Items.BLAZE_POWDER)) {
            stand.fuel = 20;
            fuel.shrink(1);
            stand.setChanged();
        }
        boolean brewable = isBrewable(level, stand);
        ItemStack reagent = stand.items.get(3);
        // Unlike Minecraft, this tick never updates the block state's bottle properties.
        if (stand.brewTime > 0) {
            stand.brewTime--;
            if (stand.brewTime == 0 && brewable) doBrew(level, pos, stand);
            else if (!brewable || !reagent.is(stand.ingredient)) stand.brewTime = 0;
            stand.setChanged();
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = 400;
            stand.ingredient = reagent.getItem();
            stand.setChanged();
        }
    }

    /** Whether a brewing recipe takes the reagent with one of the bottles. */
    private static boolean isBrewable(ServerLevel level, BrewingStandBlockEntity stand) {
        ItemStack reagent = stand.items.get(3);
        if (reagent.isEmpty()) return false;
        for (int slot = 0; slot < 3; slot++) {
            ItemStack bottle = stand.items.get(slot);
            if (!bottle.isEmpty() && RECIPES.getRecipeFor(new BrewingRecipe.Input(bottle, reagent), level).isPresent()) return true;
        }
        return false;
    }

    /** Each bottle slot, in order, becomes its recipe's output; one reagent is used (its remainder stays or drops). */
    private static void doBrew(ServerLevel level, BlockPos pos, BrewingStandBlockEntity stand) {
        // Unlike Minecraft's doBrew, this raises no brew-finished level event or sound.
        ItemStack reagent = stand.items.get(3);
        for (int slot = 0; slot < 3; slot++) {
            BrewingRecipe.Input input = new BrewingRecipe.Input(stand.items.get(slot), reagent);
            Optional<RecipeHolder<BrewingRecipe>> recipe = RECIPES.getRecipeFor(input, level);
            if (recipe.isPresent()) stand.items.set(slot, recipe.get().value().assemble(input));
        }
        ItemStackTemplate remainder = reagent.getCraftingRemainder();
        reagent.shrink(1);
        if (remainder != null && reagent.isEmpty()) stand.items.set(3, remainder.create());
        else if (remainder != null) level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, remainder.create()));
    }
}
