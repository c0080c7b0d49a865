/*
 * Defines an upgrade recipe that turns a target item plus an upgrade kit into a fixed result item.
 * It is read from recipe data through the map codec and synced to clients through the stream
 * codec. A recipe matches only when both station slots match their templates through
 * StationMatch.target. Assembly builds a fresh stack from the result template, whatever the inputs
 * were.
 */
package net.tslat.aoa3.crafting.recipes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.tslat.aoa3.port.recipe.NativeRecipes;
import net.tslat.aoa3.port.recipe.StationInputs;
import net.tslat.aoa3.port.recipe.StationMatch;

public record UpgradeKitRecipe(String group, ItemStackTemplate input, ItemStackTemplate upgradeKit, ItemStackTemplate result, boolean showNotification) implements Recipe<StationInputs.Upgrade> {
	/**
	 * A missing "group" decodes as an empty string and a missing "show_notification" as true,
	 * while the three item fields are required.
	 */
	public static final MapCodec<UpgradeKitRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		Codec.STRING.optionalFieldOf("group", "").forGetter(UpgradeKitRecipe::group),
		ItemStackTemplate.CODEC.fieldOf("input").forGetter(UpgradeKitRecipe::input),
		ItemStackTemplate.CODEC.fieldOf("upgrade_kit").forGetter(UpgradeKitRecipe::upgradeKit),
		ItemStackTemplate.CODEC.fieldOf("result").forGetter(UpgradeKitRecipe::result),
		Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(UpgradeKitRecipe::showNotification)).apply(instance, UpgradeKitRecipe::new));
	public static final StreamCodec<RegistryFriendlyByteBuf, UpgradeKitRecipe> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public UpgradeKitRecipe decode(RegistryFriendlyByteBuf buffer) {
			// Reads fields in the exact order encode writes them (group, input, kit, result,
			// notification flag), so changing one side alone breaks client sync.
			return new UpgradeKitRecipe(buffer.readUtf(), ItemStackTemplate.STREAM_CODEC.decode(buffer), ItemStackTemplate.STREAM_CODEC.decode(buffer), ItemStackTemplate.STREAM_CODEC.decode(buffer), buffer.readBoolean());
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buffer, UpgradeKitRecipe recipe) {
			buffer.writeUtf(recipe.group());
			ItemStackTemplate.STREAM_CODEC.encode(buffer, recipe.input());
			ItemStackTemplate.STREAM_CODEC.encode(buffer, recipe.upgradeKit());
			ItemStackTemplate.STREAM_CODEC.encode(buffer, recipe.result());
			buffer.writeBoolean(recipe.showNotification());
		}
	};

	@Override
	public boolean matches(StationInputs.Upgrade inputs, Level level) {
		// Both checks must pass, and the kit slot is compared against upgradeKit rather than
		// input.
		return StationMatch.target(this.input, inputs.target()) && StationMatch.target(this.upgradeKit, inputs.kit());
	}

	@Override
	public ItemStack assemble(StationInputs.Upgrade inputs) {
		// The inputs are ignored, so nothing from the target item carries over into the result.
		return this.result.create();
	}

	@Override
	public RecipeSerializer<UpgradeKitRecipe> getSerializer() {
		return NativeRecipes.UPGRADE_SERIALIZER.get();
	}

	@Override
	public RecipeType<UpgradeKitRecipe> getType() {
		return NativeRecipes.UPGRADE.get();
	}

	@Override
	public PlacementInfo placementInfo() {
		// Marked not placeable, so the recipe book cannot auto-fill ingredients for this recipe.
		return PlacementInfo.NOT_PLACEABLE;
	}

	@Override
	public RecipeBookCategory recipeBookCategory() {
		return RecipeBookCategories.CRAFTING_MISC;
	}
}
