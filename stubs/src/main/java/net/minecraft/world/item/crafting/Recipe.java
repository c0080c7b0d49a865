// Stand-in for Minecraft's Recipe: matches an input, assembles a result, shows how it is laid out.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeType<? extends Recipe<T>> getType();

    PlacementInfo placementInfo();

    /** Recipes by their serializer type ("type" field), each in its serializer's format. */
    com.mojang.serialization.Codec<Recipe<?>> DIRECT_CODEC = com.mojang.serialization.Codec.lazyInitialized(() -> {
        RecipeSerializer.SHAPED_RECIPE.codec(); // the vanilla serializers are registered before any lookup
        return net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.RECIPE_SERIALIZER).byNameCodec()
                .dispatch(Recipe::getSerializer, RecipeSerializer::codec);
    });
    /** A recipe holder written as its recipe. */
    com.mojang.serialization.Codec<net.minecraft.core.Holder<Recipe<?>>> CODEC = DIRECT_CODEC.xmap(net.minecraft.core.Holder::direct, net.minecraft.core.Holder::value);

    /** The serializer that reads and writes this recipe; null for recipes made only in code. */
    default RecipeSerializer<?> getSerializer() { return null; }

    default boolean isSpecial() { return false; }

    /** The recipe book tab the recipe is listed under. */
    default RecipeBookCategory recipeBookCategory() { return RecipeBookCategories.CRAFTING_MISC; }

    default String group() { return ""; }

    default boolean showNotification() { return true; }

    default List<RecipeDisplay> display() { return List.of(); }

    /** What every recipe data file may say: whether unlocking it shows a toast. */
    record CommonInfo(boolean showNotification) {
        public static final com.mojang.serialization.MapCodec<CommonInfo> MAP_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(i -> i.group(
                com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(CommonInfo::showNotification)).apply(i, CommonInfo::new));
        public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, CommonInfo> STREAM_CODEC =
                net.minecraft.network.codec.StreamCodec.composite(net.minecraft.network.codec.ByteBufCodecs.BOOL, CommonInfo::showNotification, CommonInfo::new);
    }
}
