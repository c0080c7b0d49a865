// Stand-in for Minecraft's RecipeSerializer: reads and writes one recipe type
package net.minecraft.world.item.crafting;

public record RecipeSerializer<T extends net.minecraft.world.item.crafting.Recipe<?>>(com.mojang.serialization.MapCodec<T> codec, net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec) {
    /** Vanilla's shaped crafting recipes ("minecraft:crafting_shaped"). */
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.RECIPE_SERIALIZER),
            net.minecraft.resources.Identifier.withDefaultNamespace("crafting_shaped"), new RecipeSerializer<>(ShapedRecipe.MAP_CODEC, ShapedRecipe.STREAM_CODEC));
    /** Vanilla's shapeless crafting recipes ("minecraft:crafting_shapeless"). */
    public static final RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.RECIPE_SERIALIZER),
            net.minecraft.resources.Identifier.withDefaultNamespace("crafting_shapeless"), new RecipeSerializer<>(ShapelessRecipe.MAP_CODEC, ShapelessRecipe.STREAM_CODEC));
    /** Vanilla's recolouring and the like: an input and a material make the result with the input's components ("minecraft:crafting_transmute"; read from data only, never sent). */
    public static final RecipeSerializer<TransmuteRecipe> TRANSMUTE = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.RECIPE_SERIALIZER),
            net.minecraft.resources.Identifier.withDefaultNamespace("crafting_transmute"), new RecipeSerializer<>(TransmuteRecipe.MAP_CODEC, null));
    /** Vanilla's repair of two worn items of one kind ("minecraft:crafting_special_repairitem"). */
    public static final RecipeSerializer<RepairItemRecipe> REPAIR_ITEM = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.RECIPE_SERIALIZER),
            net.minecraft.resources.Identifier.withDefaultNamespace("crafting_special_repairitem"),
            new RecipeSerializer<>(com.mojang.serialization.MapCodec.unit(RepairItemRecipe.INSTANCE), net.minecraft.network.codec.StreamCodec.unit(RepairItemRecipe.INSTANCE)));
    /** Furnace recipes ("minecraft:smelting"; read from data only, never sent). */
    public static final RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.RECIPE_SERIALIZER),
            net.minecraft.resources.Identifier.withDefaultNamespace("smelting"), new RecipeSerializer<>(SmeltingRecipe.MAP_CODEC, null));
    /** Brewing-stand recipes ("minecraft:brewing"; read from data only, never sent). */
    public static final RecipeSerializer<BrewingRecipe> BREWING = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.RECIPE_SERIALIZER),
            net.minecraft.resources.Identifier.withDefaultNamespace("brewing"), new RecipeSerializer<>(BrewingRecipe.MAP_CODEC, null));
}
