/*
 * Defines a fixed 3×3 crafting recipe that turns coralium bricks, refined coralium blocks, a
 * transmutation gem and a full container of liquid coralium into a transmutator. Only the recipe's
 * common and book info are serialized; the pattern lives in code. matches() checks real inputs.
 * canonicalIngredients() supplies the same layout for placement and recipe-book display.
 * getSerializer() resolves through the registered entry in NativeTransmutatorCraftRecipes.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.NormalCraftingRecipe;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.IShapedRecipe;
import net.minecraftforge.fluids.FluidUtil;

public final class NativeTransmutatorCraftRecipe extends NormalCraftingRecipe implements IShapedRecipe<CraftingInput> {
    private static final Identifier CORALIUM = Identifier.parse("abyssalcraft:liquidcoralium");
    /**
     * Carries only common info and book info, so a data file for this recipe lists no ingredients
     * or result.
     */
    public static final MapCodec<NativeTransmutatorCraftRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
            CraftingRecipe.CraftingBookInfo.MAP_CODEC.forGetter(recipe -> recipe.bookInfo)
    ).apply(instance, NativeTransmutatorCraftRecipe::new));
    /**
     * Network form of the same two fields, kept in step with MAP_CODEC.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NativeTransmutatorCraftRecipe> STREAM_CODEC = StreamCodec.composite(
            Recipe.CommonInfo.STREAM_CODEC,
            recipe -> recipe.commonInfo,
            CraftingRecipe.CraftingBookInfo.STREAM_CODEC,
            recipe -> recipe.bookInfo,
            NativeTransmutatorCraftRecipe::new
    );
    public static final RecipeSerializer<NativeTransmutatorCraftRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    public NativeTransmutatorCraftRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo) {
        super(commonInfo, bookInfo);
    }

    @Override
    public RecipeSerializer<NativeTransmutatorCraftRecipe> getSerializer() {
        return NativeTransmutatorCraftRecipes.TRANSMUTATOR.get();
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Requires an exact 3×3 input with all nine slots filled, so smaller grids or empty slots
        // never match.
        if (input.width() != 3 || input.height() != 3 || input.ingredientCount() != 9) return false;
        for (int index = 0; index < 9; index++) {
            ItemStack stack = input.getItem(index);
            // Slots are row-major 0–8. Slot 7 (bottom middle) takes the coralium container and
            // slot 4 (centre) the gem. The bottom corners 6 and 8 take refined coralium blocks,
            // and every other slot takes a coralium brick.
            if (index == 7) {
                if (!isCoraliumContainer(stack)) return false;
            } else if (index == 4) {
                if (!stack.is(NativeAbyssalPort.TRANSMUTATION_GEM.get())) return false;
            } else if ((index == 6 || index == 8) ? !stack.is(NativeMaterialGap.REFINED_CORALIUM_BLOCK_ITEM.get()) : !stack.is(NativeMaterialGap.CORALIUM_BRICK.get())) return false;
        }
        return true;
    }

    /**
     * Accepts any fluid container holding exactly 1000 units of liquid coralium, matched by
     * registry id, so a container other than the coralium bucket can also qualify.
     */
    public static boolean isCoraliumContainer(ItemStack stack) {
        return FluidUtil.getFluidContained(stack).filter(fluid -> fluid.getAmount() == 1000 && BuiltInRegistries.FLUID.getKey(fluid.getFluid()).equals(CORALIUM)).isPresent();
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return new ItemStack(NativeMaterialGap.TRANSMUTATOR_ITEM.get());
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Leaves remainders to each item's own crafting remainder, which is how the gem comes back
        // damaged.
        return CraftingRecipe.defaultCraftingReminder(input);
    }

    /**
     * Built in the same slot order matches() checks. Slot 7 shows the coralium bucket, even though
     * matches() accepts any qualifying container.
     */
    private List<Ingredient> canonicalIngredients() {
        Ingredient brick = Ingredient.of(NativeMaterialGap.CORALIUM_BRICK.get()), block = Ingredient.of(NativeMaterialGap.REFINED_CORALIUM_BLOCK_ITEM.get());
        return List.of(brick, brick, brick, brick, Ingredient.of(NativeAbyssalPort.TRANSMUTATION_GEM.get()), brick, block, Ingredient.of(NativeWasteland.CORALIUM_BUCKET.get()), block);
    }

    public List<Optional<Ingredient>> getIngredients() {
        return canonicalIngredients().stream().map(Optional::of).toList();
    }

    @Override
    protected PlacementInfo createPlacementInfo() {
        // Placement info is derived from the canonical layout, so every slot is a required
        // ingredient.
        return PlacementInfo.createFromOptionals(getIngredients());
    }

    @Override
    public int getRecipeWidth() {
        return 3;
    }

    @Override
    public int getRecipeHeight() {
        return 3;
    }

    @Override
    public List<RecipeDisplay> display() {
        // Shows the canonical grid producing a transmutator at a crafting table.
        return List.of(new ShapedCraftingRecipeDisplay(3, 3, canonicalIngredients().stream().map(Ingredient::display).toList(), new SlotDisplay.ItemSlotDisplay(NativeMaterialGap.TRANSMUTATOR_ITEM.get()), new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)));
    }
}
