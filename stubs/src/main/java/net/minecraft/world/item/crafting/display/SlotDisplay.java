// Stand-in for Minecraft's SlotDisplay: what a recipe slot shows.
package net.minecraft.world.item.crafting.display;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;

public interface SlotDisplay {
    ItemStack resolveForFirstStack(ContextMap context);

    /**
     * Only three display kinds exist here; Minecraft also has empty, tag, fuel and smithing-trim
     * displays.
     */
    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        public ItemStackSlotDisplay(net.minecraft.world.item.ItemStackTemplate template) { this(template.create()); }

        @Override
        public ItemStack resolveForFirstStack(ContextMap context) { return stack.copy(); }
    }

    record ItemSlotDisplay(net.minecraft.world.item.Item item) implements SlotDisplay {
        @Override
        public ItemStack resolveForFirstStack(ContextMap context) { return new ItemStack(item); }
    }

    record Composite(java.util.List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public ItemStack resolveForFirstStack(ContextMap context) { return contents.isEmpty() ? ItemStack.EMPTY : contents.get(0).resolveForFirstStack(context); }
    }
}
