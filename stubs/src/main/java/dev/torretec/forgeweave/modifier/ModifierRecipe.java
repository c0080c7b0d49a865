// Stand-in for the forgeweave tool mod's ModifierRecipe: the reagents that add one level of a modifier at the tool station, up to a maximum level.
package dev.torretec.forgeweave.modifier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

public record ModifierRecipe(Identifier modifier, List<ItemStack> inputs, int maxLevel) {
    public static final ResourceKey<Registry<ModifierRecipe>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "modifier"));
    public static final Codec<ModifierRecipe> CODEC = RecordCodecBuilder.create(b -> b.group(
            Identifier.CODEC.fieldOf("modifier").forGetter(ModifierRecipe::modifier),
            ItemStack.CODEC.listOf().fieldOf("inputs").forGetter(ModifierRecipe::inputs),
            Codec.INT.optionalFieldOf("max_level", 1).forGetter(ModifierRecipe::maxLevel)).apply(b, ModifierRecipe::new));
}
