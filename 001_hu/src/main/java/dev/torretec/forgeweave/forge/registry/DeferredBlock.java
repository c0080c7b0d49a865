/*
 * A deferred block holder that can stand in wherever an ItemLike is expected. asItem resolves the
 * registered block first, so the block must already be registered.
 */
package dev.torretec.forgeweave.forge.registry;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;

public final class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> implements ItemLike {
    DeferredBlock(RegistryObject<T> ref) { super(ref); }
    @Override public Item asItem() { return get().asItem(); }
}
