/*
 * Wraps an ordinary shaped crafting recipe and adds one gate: every NativeShield in the grid must
 * have a damage value that ShieldRules.upgradeAccepts approves, or the recipe neither matches nor
 * produces output. The pattern, the result, the recipe-book data and both codecs all come from the
 * wrapped ShapedRecipe.
 */
package hu.belnevik.spartanshields;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/** Shaped upgrade recipe that only accepts shields whose damage the upgrade rules allow. */
public final class ShieldUpgradeRecipe extends CustomRecipe {
  final ShapedRecipe shaped;

  /**
   * Checks every slot and skips anything that is not a NativeShield. One rejected shield fails the
   * whole grid. A grid with no shields passes and leaves the decision to the shaped pattern.
   */
  private boolean inputReady(final CraftingInput input) {
    for (int slot = 0; slot < input.size(); slot += 1) {
      ItemStack item = input.getItem(slot);
      if (item.getItem() instanceof NativeShield)
        if (!ShieldRules.upgradeAccepts(true, item.getDamageValue()))
          return false;
    }

    return true;
  }

  @Override
  public boolean matches(final CraftingInput input, final Level level) {
    // The damage gate runs first, so the pattern is only tested on grids whose shields are
    // acceptable.
    return inputReady(input) && shaped.matches(input, level);
  }

  @Override
  public ItemStack assemble(final CraftingInput input) {
    // Rechecks the gate rather than relying on an earlier matches call, and returns an empty stack
    // when it fails.
    return inputReady(input) ? shaped.assemble(input) : ItemStack.EMPTY;
  }

  @Override
  public RecipeSerializer<? extends CustomRecipe> getSerializer() { return SpartanShields.UPGRADE.get(); }

  @Override
  public boolean isSpecial() { return false; }

  @Override
  public boolean showNotification() { return shaped.showNotification(); }

  @Override
  public String group() { return shaped.group(); }

  @Override
  public CraftingBookCategory category() { return shaped.category(); }

  @Override
  public PlacementInfo placementInfo() { return shaped.placementInfo(); }

  @Override
  public List<RecipeDisplay> display() { return shaped.display(); }

  public ShieldUpgradeRecipe(final ShapedRecipe shaped) {
    this.shaped = shaped;
  }

  /**
   * Reuses the shaped recipe's map codec unchanged. Decoding wraps the result and encoding unwraps
   * the shaped field, so the stored form is identical to a plain shaped recipe.
   */
  public static final MapCodec<ShieldUpgradeRecipe> CODEC = ShapedRecipe.MAP_CODEC.xmap(
    ShieldUpgradeRecipe::new,
    shapedRecipe -> shapedRecipe.shaped);

  public static final StreamCodec<RegistryFriendlyByteBuf, ShieldUpgradeRecipe> STREAM_CODEC =
    ShapedRecipe.STREAM_CODEC.map(ShieldUpgradeRecipe::new, shapedRecipe -> shapedRecipe.shaped);
}
