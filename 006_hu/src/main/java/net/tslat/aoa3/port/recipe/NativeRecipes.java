/*
 * Registers the two station recipe types of the port, infusion (infusion table) and upgrade_kit
 * (upgrade kits), with their serializers, on the mod's bus.
 */
package net.tslat.aoa3.port.recipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.tslat.aoa3.crafting.recipes.InfusionTableRecipe;
import net.tslat.aoa3.crafting.recipes.UpgradeKitRecipe;

public final class NativeRecipes {
	/**
	 * Both registers use the aoa3 namespace, so each recipe type and its serializer share one id,
	 * aoa3:infusion or aoa3:upgrade_kit.
	 */
	public static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, "aoa3");
	public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "aoa3");
	/**
	 * The string given to type() only becomes the type's toString text; it is written to match the
	 * registry id.
	 */
	public static final RegistryObject<RecipeType<InfusionTableRecipe>> INFUSION = TYPES.register("infusion", () -> type("aoa3:infusion"));
	public static final RegistryObject<RecipeType<UpgradeKitRecipe>> UPGRADE = TYPES.register("upgrade_kit", () -> type("aoa3:upgrade_kit"));
	/**
	 * Pairs the record's map codec, used for data files, with its stream codec, used to send
	 * recipes to clients.
	 */
	public static final RegistryObject<RecipeSerializer<InfusionTableRecipe>> INFUSION_SERIALIZER = SERIALIZERS.register("infusion",
			() -> new RecipeSerializer<>(InfusionTableRecipe.MAP_CODEC, InfusionTableRecipe.STREAM_CODEC));
	public static final RegistryObject<RecipeSerializer<UpgradeKitRecipe>> UPGRADE_SERIALIZER = SERIALIZERS.register("upgrade_kit",
			() -> new RecipeSerializer<>(UpgradeKitRecipe.MAP_CODEC, UpgradeKitRecipe.STREAM_CODEC));

	/**
	 * Each call makes a new anonymous type with no state beyond its name, so types are told apart
	 * by identity.
	 */
	private static <T extends net.minecraft.world.item.crafting.Recipe<?>> RecipeType<T> type(String name) {
		return new RecipeType<>() {
			@Override
			public String toString() {
				return name;
			}
		};
	}

	/**
	 * Hooks both deferred registers onto the mod bus group; until this has run and registration
	 * has taken place, the RegistryObject fields above hold no value.
	 */
	public static void register(FMLJavaModLoadingContext context) {
		TYPES.register(context.getModBusGroup());
		SERIALIZERS.register(context.getModBusGroup());
	}

	private NativeRecipes() {}
}
