// Stand-in for Forge's IIngredientSerializer: the codecs of a custom ingredient type.
package net.minecraftforge.common.crafting.ingredients;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.Ingredient;

public interface IIngredientSerializer<T extends Ingredient> {
    MapCodec<? extends T> codec();

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    static <T extends Ingredient> IIngredientSerializer<T> simple(MapCodec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return new IIngredientSerializer<>() {
            @Override public MapCodec<? extends T> codec() { return codec; }

            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }
        };
    }
}
