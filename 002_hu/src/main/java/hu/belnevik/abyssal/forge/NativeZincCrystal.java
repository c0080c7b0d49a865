/*
 * The zinc crystal found in abyssal loot: a plain item of its own class.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.world.item.Item;

public final class NativeZincCrystal extends Item {
    public NativeZincCrystal(Item.Properties properties) { super(properties); }
}
