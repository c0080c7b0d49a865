// Stand-in for Minecraft's CraftingRecipe: a crafting-table recipe; by default each slot leaves its
// item's crafting remainder in the grid after crafting.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() { return RecipeType.CRAFTING; }

    /** The recipe-book tab. */
    default CraftingBookCategory category() { return CraftingBookCategory.MISC; }

    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        return defaultCraftingReminder(input);
    }

    /** Each slot's crafting remainder (an emptied bucket, say), or empty. */
    static NonNullList<ItemStack> defaultCraftingReminder(CraftingInput input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) {
            var remainder = input.getItem(i).getCraftingRemainder();
            if (remainder != null) out.set(i, remainder.create());
        }
        return out;
    }

    /** The recipe book placement of a crafting recipe: its group. */
    record CraftingBookInfo(String group) {
        public static final com.mojang.serialization.MapCodec<CraftingBookInfo> MAP_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(i -> i.group(
                com.mojang.serialization.Codec.STRING.optionalFieldOf("group", "").forGetter(CraftingBookInfo::group)).apply(i, CraftingBookInfo::new));
        public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, CraftingBookInfo> STREAM_CODEC =
                net.minecraft.network.codec.StreamCodec.composite(net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8, CraftingBookInfo::group, CraftingBookInfo::new);
    }
}
