/*
 * Stores a non-negative float energy value under the "PotEnergy" key of an item stack's custom
 * data. get, set, add and consume all pass through the amount check, so a NaN, infinite or
 * negative value is rejected on both read and write.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyContainerItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class NativePotentialEnergy {
    public static final String KEY = "PotEnergy";

    public static void amount(final float energy) { if (!Float.isFinite(energy) || energy < 0F) throw new IllegalArgumentException("Potential Energy must be finite and non-negative"); }

    public static float get(final ItemStack stack) {
        var custom = stack.get(DataComponents.CUSTOM_DATA);
        var energy = custom == null ? 0F : custom.copyTag().getFloatOr(KEY, 0F);
        // The stored value is checked too, so a negative or non-finite float in the data makes get
        // throw instead of returning it.
        amount(energy);
        return energy;
    }

    public static void set(final ItemStack stack, final float energy) {
        amount(energy);
        if (stack.isEmpty()) throw new IllegalArgumentException("Cannot charge an empty item");
        var custom = stack.get(DataComponents.CUSTOM_DATA);
        // Copies any existing tag so that keys other than "PotEnergy" are kept.
        var tag = custom == null ? new CompoundTag() : custom.copyTag();
        tag.putFloat(KEY, energy);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * The sum is taken in double and capped at the container's maximum. For example, with a
     * maximum of 100, a current value of 90 and 20 added, 100 is stored.
     */
    public static void add(final IEnergyContainerItem container, final ItemStack stack, final float energy) {
        amount(energy);
        var maximum = container.getMaxEnergy(stack);
        if (maximum < 0) throw new IllegalArgumentException("Negative energy capacity");
        set(stack, (float) Math.min((double) maximum, (double) get(stack) + energy));
    }

    /**
     * Takes no more than what is there. With 5 stored and 8 requested, it stores 0 and returns 5,
     * so callers must check the return value.
     */
    public static float consume(final ItemStack stack, final float requested) {
        amount(requested);
        var current = get(stack);
        var consumed = Math.min(current, requested);
        set(stack, current - consumed);
        return consumed;
    }

    private NativePotentialEnergy() { }
}
