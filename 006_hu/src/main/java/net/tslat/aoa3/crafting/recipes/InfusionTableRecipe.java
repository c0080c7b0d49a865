/*
 * Infusion table recipe: a target in slot 0 plus reagents in slots 1 to 9. A plain recipe turns
 * its exact input item into a fixed result; an enchanting recipe (one with an infusion) applies its
 * enchantment at the given level to any target that enchantment supports and does not already
 * carry at that level or higher. Reagents must pair one-to-one with the ingredient list. The
 * infusion level is the Infusion skill the player needs; XP is drawn from min (inclusive) to max
 * (exclusive) when the result is taken.
 */
package net.tslat.aoa3.crafting.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.tslat.aoa3.port.recipe.NativeRecipes;
import net.tslat.aoa3.port.recipe.StationInputs;
import net.tslat.aoa3.port.recipe.StationMatch;

/**
 * The compact constructor below makes sure that a non-enchanting recipe has both an input and a
 * result, which is what lets matches and assemble call get() on them without a check. As for any
 * record, two recipes with equal components compare equal.
 */
public record InfusionTableRecipe(String group, Optional<ItemStackTemplate> input, List<Ingredient> ingredients,
		Optional<ItemStackTemplate> result, Optional<Infusion> infusion, int infusionLevel, int minXp, int maxXp)
		implements Recipe<StationInputs.Infusion> {
	/** The enchantment an enchanting recipe applies, and at which level. */
	public record Infusion(Holder<Enchantment> enchantment, int level) {
		/**
		 * An infusion written without "level" gets level 1, so one that names only its enchantment
		 * applies it at level 1.
		 */
		public static final Codec<Infusion> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Enchantment.CODEC.fieldOf("enchantment").forGetter(Infusion::enchantment),
				Codec.INT.optionalFieldOf("level", 1).forGetter(Infusion::level)).apply(instance, Infusion::new));
	}

	/**
	 * Only "ingredients" is required; a missing group reads as "", infusion_level as 1 and both XP
	 * bounds as 0. Every decoded recipe still passes through the compact constructor, so data that
	 * lacks both an infusion and an input/result pair, or lists ten reagents, fails there.
	 */
	public static final MapCodec<InfusionTableRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Codec.STRING.optionalFieldOf("group", "").forGetter(InfusionTableRecipe::group),
			ItemStackTemplate.CODEC.optionalFieldOf("input").forGetter(InfusionTableRecipe::input),
			Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(InfusionTableRecipe::ingredients),
			ItemStackTemplate.CODEC.optionalFieldOf("result").forGetter(InfusionTableRecipe::result),
			Infusion.CODEC.optionalFieldOf("infusion").forGetter(InfusionTableRecipe::infusion),
			Codec.INT.optionalFieldOf("infusion_level", 1).forGetter(InfusionTableRecipe::infusionLevel),
			Codec.INT.optionalFieldOf("min_xp", 0).forGetter(InfusionTableRecipe::minXp),
			Codec.INT.optionalFieldOf("max_xp", 0).forGetter(InfusionTableRecipe::maxXp)).apply(instance, InfusionTableRecipe::new));
	/**
	 * Syncs recipes with the same fields and defaults as the data codec, with registry access for
	 * the enchantment holder and the item templates.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, InfusionTableRecipe> STREAM_CODEC =
			ByteBufCodecs.fromCodecWithRegistries(MAP_CODEC.codec());

	public InfusionTableRecipe {
		if (infusion.isEmpty() && (input.isEmpty() || result.isEmpty()))
			throw new IllegalArgumentException("Infusion recipe needs an input and a result, or an infusion");
		if (ingredients.size() > 9) throw new IllegalArgumentException("Infusion recipe has at most nine reagents");
		// Copies into an unmodifiable list, so later edits to the caller's list cannot change the
		// recipe; a null element is rejected here.
		ingredients = List.copyOf(ingredients);
	}

	/**
	 * The Infusion skill the player needs, not the enchantment's level, which is held in infusion.
	 */
	public int getInfusionReq() { return infusionLevel; }
	public int getMinXp() { return minXp; }
	public int getMaxXp() { return maxXp; }
	public boolean isEnchanting() { return infusion.isPresent(); }

	@Override
	public boolean matches(StationInputs.Infusion inputs, Level level) {
		ItemStack target = inputs.getItem(0);
		// An enchanting recipe accepts the target exactly when assemble would produce something,
		// so both follow one rule for which items qualify; a plain recipe instead compares slot 0
		// with its input template.
		if (isEnchanting() ? assemble(inputs).isEmpty() : !StationMatch.target(input.get(), target)) return false;
		List<ItemStack> reagents = new ArrayList<>();
		// Empty reagent slots are dropped before pairing, so reagents in slots 2 and 7 with the
		// rest empty give a list of two stacks to pair with the ingredients.
		for (int i = 1; i < inputs.size(); i++) if (!inputs.getItem(i).isEmpty()) reagents.add(inputs.getItem(i));
		return StationMatch.reagents(reagents, ingredients);
	}

	@Override
	public ItemStack assemble(StationInputs.Infusion inputs) {
		// A plain recipe ignores the inputs and builds a fresh result from its template on every
		// call.
		if (!isEnchanting()) return result.get().create();
		ItemStack target = inputs.getItem(0);
		Infusion applied = infusion.get();
		// Three cases give no result: an empty target, an item the enchantment cannot go on, or
		// one that already holds it at the recipe's level or above. For a level-2 recipe, a target
		// at level 2 or 3 is refused, while one at level 1 qualifies.
		if (target.isEmpty() || !applied.enchantment().value().canEnchant(target)
				|| EnchantmentHelper.getItemEnchantmentLevel(applied.enchantment(), target) >= applied.level())
			return ItemStack.EMPTY;
		// Works on a single-item copy, so the stack in slot 0 is not changed here and a stack of
		// several targets still yields one enchanted item.
		ItemStack enchanted = target.copyWithCount(1);
		enchanted.enchant(applied.enchantment(), applied.level());
		return enchanted;
	}

	@Override
	public RecipeSerializer<InfusionTableRecipe> getSerializer() {
		return NativeRecipes.INFUSION_SERIALIZER.get();
	}

	@Override
	public RecipeType<InfusionTableRecipe> getType() {
		return NativeRecipes.INFUSION.get();
	}

	@Override
	public PlacementInfo placementInfo() {
		return PlacementInfo.NOT_PLACEABLE;
	}

	@Override
	public RecipeBookCategory recipeBookCategory() {
		return RecipeBookCategories.CRAFTING_MISC;
	}
}
