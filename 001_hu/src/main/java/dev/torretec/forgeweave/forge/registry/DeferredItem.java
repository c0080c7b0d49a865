/*
 * A deferred item holder that is itself an ItemLike and makes stacks from the registered item.
 * toStack() uses ItemStack's single-argument constructor, and toStack(count) passes the given
 * count.
 */
package dev.torretec.forgeweave.forge.registry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.RegistryObject;

public final class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    DeferredItem(RegistryObject<T> ref) { super(ref); }
    @Override public Item asItem() { return get(); }
    public ItemStack toStack() { return new ItemStack(get()); }
    public ItemStack toStack(int count) { return new ItemStack(get(), count); }
}
