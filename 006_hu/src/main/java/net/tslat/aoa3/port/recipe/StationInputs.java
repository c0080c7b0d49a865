/*
 * Wraps the stacks fed to two station recipe types as RecipeInput values: a fixed ten-slot
 * infusion list and a two-stack upgrade pair, each read by index during recipe matching.
 */
package net.tslat.aoa3.port.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * Runtime inputs for the infusion and upgrade station recipe types.
 */
public final class StationInputs {
    private StationInputs() {}

    /**
     * One target followed by nine reagent slots; the slot list is copied on construction.
     */
    public record Infusion(List<ItemStack> slots) implements RecipeInput {
        public Infusion {
            // The size check guarantees that index 0 is the target and indexes 1 to 9 are the
            // reagents; copying means later edits to the caller's list are not seen here.
            if (slots.size() != 10) throw new IllegalArgumentException("Infusion is one target plus nine reagent slots");
            slots = List.copyOf(slots);
        }

        @Override public ItemStack getItem(int index) { return slots.get(index); }
        @Override public int size() { return slots.size(); }
    }

    /** A target plus its upgrade kit. */
    public record Upgrade(ItemStack target, ItemStack kit) implements RecipeInput {
        @Override public ItemStack getItem(int index) {
            // Index 0 is the target and index 1 is the kit; any other index throws, which agrees
            // with size 2.
            return switch (index) { case 0 -> target; case 1 -> kit; default -> throw new IndexOutOfBoundsException(index); };
        }

        @Override public int size() { return 2; }
    }
}
