/*
 * Maps items to factories for one capability kind, keyed by Item identity, and rejects duplicate
 * registrations. A lookup prefers a registered factory. For the fluid kind with an ItemAccess
 * context, it falls back to a bucket handler or to the Forge item-fluid adapter, and the adapter
 * can yield null.
 */
package dev.torretec.forgeweave.forge.capabilities;

import dev.torretec.forgeweave.forge.transfer.access.ItemAccess;
import dev.torretec.forgeweave.forge.transfer.fluid.BucketResourceHandler;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Typed carried-item lookup keyed by Item. Handlers are ForgeWeave carried-stack adapters. */
public final class ItemCapability<T, C> {
    final String kind;
    private final Map<Item, BiFunction<ItemStack, C, T>> providers = new IdentityHashMap<>();

    ItemCapability(String kind) { this.kind = kind; }

    void register(Item item, BiFunction<ItemStack, C, T> factory) {
        if (providers.putIfAbsent(item, factory) != null) throw new IllegalStateException("Duplicate item capability " + kind + " for " + item);
    }

    /** Returns a carried-stack view, or null when the stack does not expose this capability. */
    @SuppressWarnings("unchecked")
    public T getCapability(ItemStack stack, C context) {
        BiFunction<ItemStack, C, T> provider = providers.get(stack.getItem());
        if (provider != null) return provider.apply(stack, context);
        // Only the fluid kind has a fallback; energy and other kinds return null without a
        // registration.
        if (kind.equals("fluid") && context instanceof ItemAccess access) {
            return stack.getItem() instanceof BucketItem || stack.is(Items.MILK_BUCKET)
                ? (T) new BucketResourceHandler(access)
                : (T) ForgeItemFluidAccess.create(access);
        }
        return null;
    }

    /**
     * Counts only explicit registrations, not the fluid fallback, so Capabilities attaches its
     * item energy provider only to stacks of registered items.
     */
    boolean supports(ItemStack stack) { return providers.containsKey(stack.getItem()); }
}
