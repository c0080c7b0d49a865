/*
 * The abyssalnite pickaxe and armour pieces. Their tool and armour values come from the
 * properties built in NativeAbyssalLootEquipment; the worn effects are applied by its tick
 * listener.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.world.item.Item;

public final class NativeAbyssalniteItem extends Item {
    public NativeAbyssalniteItem(Item.Properties properties) { super(properties); }
}
