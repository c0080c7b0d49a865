/*
 * The Luxon variant of the stickler gun item; the private constructor fixes the kind to LUXON, and
 * create is the factory callers use to build it.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.item.Item;

public final class OriginalLuxonStickler extends OriginalSticklerGun { private OriginalLuxonStickler(Item.Properties properties) { super(properties, OriginalSticklerKind.LUXON); } public static Item create(Item.Properties properties) { return new OriginalLuxonStickler(properties); } }
