// Stand-in for the forgeweave tool mod's AlloyRecipe: input fluids mixed into a result fluid.
package dev.torretec.forgeweave.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.fluids.FluidStack;

public record AlloyRecipe(List<FluidStack> inputs, FluidStack result) {
    public static final ResourceKey<Registry<AlloyRecipe>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "alloy"));
    public static final Codec<AlloyRecipe> CODEC = RecordCodecBuilder.create(b -> b.group(
            FluidStack.CODEC.listOf().fieldOf("inputs").forGetter(AlloyRecipe::inputs),
            FluidStack.CODEC.fieldOf("result").forGetter(AlloyRecipe::result)).apply(b, AlloyRecipe::new));
}
