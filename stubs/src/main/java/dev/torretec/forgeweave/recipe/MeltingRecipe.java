// Stand-in for the forgeweave tool mod's MeltingRecipe: an item melted into an amount of fluid (ores melt for more), maybe with a byproduct.
package dev.torretec.forgeweave.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

public record MeltingRecipe(Ingredient input, Fluid fluid, int amount, boolean ore, Optional<Byproduct> byproduct) {
    public static final ResourceKey<Registry<MeltingRecipe>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "melting"));

    public record Byproduct(Fluid fluid, int amount) {
        public static final Codec<Byproduct> CODEC = RecordCodecBuilder.create(b -> b.group(
                BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(Byproduct::fluid),
                Codec.INT.fieldOf("amount").forGetter(Byproduct::amount)).apply(b, Byproduct::new));
    }

    public static final Codec<MeltingRecipe> CODEC = RecordCodecBuilder.create(b -> b.group(
            Ingredient.CODEC.fieldOf("input").forGetter(MeltingRecipe::input),
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(MeltingRecipe::fluid),
            Codec.INT.fieldOf("amount").forGetter(MeltingRecipe::amount),
            Codec.BOOL.optionalFieldOf("ore", false).forGetter(MeltingRecipe::ore),
            Byproduct.CODEC.optionalFieldOf("byproduct").forGetter(MeltingRecipe::byproduct)).apply(b, MeltingRecipe::new));

    /** The first melting recipe whose input accepts the stack. */
    public static Optional<MeltingRecipe> find(RegistryAccess access, ItemStack stack) {
        return access.lookup(REGISTRY).flatMap(registry -> registry.stream().filter(recipe -> recipe.input().test(stack)).findFirst());
    }
}
