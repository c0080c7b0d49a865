// Stand-in for bibliocraft's BiblioVariantIngredient: some items, accepted only with one of the listed variants.
package jds.bibliocraft.helpers;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record BiblioVariantIngredient(List<Holder<Item>> itemList, List<Integer> variants) {
    public Stream<Holder<Item>> items() { return itemList.stream(); }

    /** Component-sensitive: the variant matters, not only the item. */
    public boolean isSimple() { return false; }

    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && itemList.stream().anyMatch(holder -> stack.is(holder.value()))
                && variants.contains(BiblioItemProperties.variant(stack));
    }
}
