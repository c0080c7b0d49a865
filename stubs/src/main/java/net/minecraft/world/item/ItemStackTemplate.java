// Stand-in for Minecraft's ItemStackTemplate: an item, count and component patch that stacks are made from
package net.minecraft.world.item;

/**
 * Converts between stacks and templates. The codecs go through ItemStack's codecs,
 * fromNonEmptyStack copies the item, count and patch, and create rebuilds a stack. Every get call
 * builds a fresh stack.
 */
public record ItemStackTemplate(net.minecraft.core.Holder<Item> item, int count, net.minecraft.core.component.DataComponentPatch components) implements ItemInstance {
    public static final com.mojang.serialization.Codec<ItemStackTemplate> CODEC = ItemStack.CODEC.xmap(ItemStackTemplate::fromNonEmptyStack, ItemStackTemplate::create);
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, template) -> ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, template.create()),
                    buf -> fromNonEmptyStack(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));

    public ItemStackTemplate(net.minecraft.world.item.Item item) { this(item, 1); }

    public ItemStackTemplate(net.minecraft.world.item.Item item, int count) { this(item.builtInRegistryHolder(), count, net.minecraft.core.component.DataComponentPatch.EMPTY); }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack has no template");
        return new ItemStackTemplate(stack.typeHolder(), stack.getCount(), stack.getComponentsPatch());
    }

    /** A new stack of the item and count with the patch applied. */
    public ItemStack create() {
        ItemStack stack = new ItemStack(item.value(), count);
        stack.applyComponents(components);
        return stack;
    }

    public ItemStackTemplate withCount(int count) { return new ItemStackTemplate(item, count, components); }

    @Override public net.minecraft.core.Holder<Item> typeHolder() { return item; }

    @Override public <T> T get(net.minecraft.core.component.DataComponentType<? extends T> type) { return create().get(type); }
}
