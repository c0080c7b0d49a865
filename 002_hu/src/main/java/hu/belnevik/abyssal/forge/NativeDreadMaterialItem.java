/*
 * The dread materials (dreadium ingot and dread shard): plain items of their own class, so the
 * dread transmutator and its economy can tell them by class.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.world.item.Item;

public final class NativeDreadMaterialItem extends Item {
    public NativeDreadMaterialItem(Item.Properties properties) { super(properties); }
}
