// Stand-in for Minecraft's ItemContainerContents component: the stacks stored in an item, by slot.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    private record Slot(int index, ItemStack item) {
        /**
         * This stub accepts any slot index, while Minecraft's codec accepts only 0 to 255; here a
         * negative index makes decoding throw when the list is filled.
         */
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(b -> b.group(
                Codec.INT.fieldOf("slot").forGetter(Slot::index),
                ItemStack.CODEC.fieldOf("item").forGetter(Slot::item)).apply(b, Slot::new));
    }
    /** Saved as the non-empty slots with their index. */
    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.listOf().xmap(slots -> {
        int size = slots.stream().mapToInt(slot -> slot.index() + 1).max().orElse(0);
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < size; i++) items.add(ItemStack.EMPTY);
        for (Slot slot : slots) items.set(slot.index(), slot.item());
        return fromItems(items);
    }, contents -> {
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < contents.items.size(); i++) if (!contents.items.get(i).isEmpty()) slots.add(new Slot(i, contents.items.get(i)));
        return slots;
    });

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Keeps copies, without the trailing empty slots. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size();
        while (last > 0 && items.get(last - 1).isEmpty()) last--;
        if (last == 0) return EMPTY;
        List<ItemStack> copies = new ArrayList<>();
        for (int i = 0; i < last; i++) copies.add(items.get(i).copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    /** Copies the stacks into the list by slot; slots beyond the contents are cleared. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) list.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    /** Copies of all stacks, empty slots included. */
    public Iterable<ItemStack> itemCopies() {
        return items.stream().map(ItemStack::copy).toList();
    }

    public Stream<ItemStack> nonEmptyItemCopyStream() {
        return items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), contents.items.get(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (ItemStack stack : items) hash = hash * 31 + (stack.isEmpty() ? 0 : stack.getItem().hashCode() * 31 + stack.getCount());
        return hash;
    }
}
