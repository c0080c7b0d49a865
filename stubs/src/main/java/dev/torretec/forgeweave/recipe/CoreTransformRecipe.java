// Stand-in for the forgeweave tool mod's CoreTransformRecipe: a block turned into another with an amount of fluid.
package dev.torretec.forgeweave.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public record CoreTransformRecipe(Block fromBlock, Block toBlock, Fluid fluid, int amount) {
    public static final ResourceKey<Registry<CoreTransformRecipe>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "core_transform"));
    public static final Codec<CoreTransformRecipe> CODEC = RecordCodecBuilder.create(b -> b.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("from").forGetter(CoreTransformRecipe::fromBlock),
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("to").forGetter(CoreTransformRecipe::toBlock),
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(CoreTransformRecipe::fluid),
            Codec.INT.fieldOf("amount").forGetter(CoreTransformRecipe::amount)).apply(b, CoreTransformRecipe::new));
}
