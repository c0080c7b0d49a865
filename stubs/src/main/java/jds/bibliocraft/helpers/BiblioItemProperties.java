// Stand-in for bibliocraft's BiblioItemProperties: the wood/colour variant number a stack carries in its custom data.
package jds.bibliocraft.helpers;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class BiblioItemProperties {
    private static final String KEY = "variant";

    /** The stack's variant, 0 when it has none. */
    public static int variant(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(KEY, 0);
    }

    /** A copy of the stack with the variant set. */
    public static ItemStack variantStack(ItemStack stack, int variant) {
        ItemStack copy = stack.copy();
        CompoundTag tag = copy.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt(KEY, variant);
        copy.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return copy;
    }

    private BiblioItemProperties() {}
}
