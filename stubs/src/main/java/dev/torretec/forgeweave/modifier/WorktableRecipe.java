// Stand-in for the forgeweave tool mod's WorktableRecipe: an input worked at the worktable, leaving some stacks.
package dev.torretec.forgeweave.modifier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record WorktableRecipe(Ingredient input, boolean consumesInput, List<ItemStack> leftovers) {
    public static final ResourceKey<Registry<WorktableRecipe>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "worktable"));
    public static final Codec<WorktableRecipe> CODEC = RecordCodecBuilder.create(b -> b.group(
            Ingredient.CODEC.fieldOf("input").forGetter(WorktableRecipe::input),
            Codec.BOOL.optionalFieldOf("consumes_input", true).forGetter(WorktableRecipe::consumesInput),
            ItemStack.CODEC.listOf().optionalFieldOf("leftovers", List.of()).forGetter(WorktableRecipe::leftovers)).apply(b, WorktableRecipe::new));
}
