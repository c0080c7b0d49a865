// Stand-in for Minecraft's BrewingRecipe: a bottle plus a reagent brews into an output bottle.
package net.minecraft.world.item.crafting;

import java.util.Optional;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.predicates.PotionsPredicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public record BrewingRecipe(Entry input, Entry reagent, ItemStackTemplate output) implements Recipe<BrewingRecipe.Input> {
    public static final RecipeType<BrewingRecipe> TYPE = RecipeType.register("brewing");
    public static final MapCodec<BrewingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(b -> b.group(
            Entry.CODEC.fieldOf("input").forGetter(BrewingRecipe::input),
            Entry.CODEC.fieldOf("reagent").forGetter(BrewingRecipe::reagent),
            ItemStackTemplate.CODEC.fieldOf("output").forGetter(BrewingRecipe::output)).apply(b, BrewingRecipe::new));

    /** The bottle and the reagent. */
    public record Input(ItemStack bottle, ItemStack reagent) implements RecipeInput {
        @Override public ItemStack getItem(int index) { return index == 0 ? bottle : reagent; }
        @Override public int size() { return 2; }
    }

    /** What a slot must hold: one of the items and, when listed, one of the potions ("potion_contents"). */
    public record Entry(Ingredient item, Optional<PotionsPredicate> potion) implements Predicate<ItemStack> {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(b -> b.group(
                Ingredient.CODEC.fieldOf("item").forGetter(Entry::item),
                PotionsPredicate.CODEC.optionalFieldOf("potion_contents").forGetter(Entry::potion)).apply(b, Entry::new));

        @Override public boolean test(ItemStack stack) {
            var potion = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
            return item.test(stack) && this.potion.flatMap(PotionsPredicate::potions)
                    .map(potions -> potion.isPresent() && potions.contains(potion.get())).orElse(true);
        }
    }

    public Entry getReagent() { return reagent; }
    public ItemStackTemplate getOutput() { return output; }

    public boolean matches(BrewingInput input) { return this.input.test(input.input()) && reagent.test(input.reagent()); }
    public ItemStack assemble(BrewingInput input) { return output.create(); }
    @Override public boolean matches(Input input, Level level) { return this.input.test(input.bottle()) && reagent.test(input.reagent()); }
    @Override public ItemStack assemble(Input input) { return output.create(); }
    @Override public RecipeType<BrewingRecipe> getType() { return TYPE; }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public RecipeSerializer<BrewingRecipe> getSerializer() { return RecipeSerializer.BREWING; }
}
