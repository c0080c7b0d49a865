/*
 * An immutable item with its components and no count: the "what" of an item transfer. It keeps
 * its own one-item copy, so later changes to the source stack or to stacks made from it do not
 * reach it. Two resources are equal when item and components are equal.
 */
package dev.torretec.forgeweave.forge.transfer.item;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.ItemLike;

public final class ItemResource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);
    /** Encoded as a stack of one; the empty resource as the empty stack. */
    public static final Codec<ItemResource> CODEC = ItemStack.OPTIONAL_CODEC.xmap(ItemResource::of, ItemResource::toStack);

    private final ItemStack stack;

    private ItemResource(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public static ItemResource of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Item getItem() {
        return stack.getItem();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return isEmpty() || count <= 0 ? ItemStack.EMPTY : stack.copyWithCount(count);
    }

    public boolean matches(ItemStack other) {
        return ItemStack.isSameItemSameComponents(stack, other);
    }

    public boolean matches(ItemStackTemplate template) {
        return matches(template.create());
    }

    public Component getHoverName() {
        return stack.getHoverName();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemResource resource && (isEmpty() ? resource.isEmpty() : matches(resource.stack));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : ItemStack.hashItemAndComponents(stack);
    }

    @Override
    public String toString() {
        return "ItemResource[" + stack + "]";
    }
}
