// Stand-in for Minecraft's DispenserBlock: keeps which items dispensers fire as projectiles.
package net.minecraft.world.level.block;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class DispenserBlock extends Block {
    public static final Set<Item> PROJECTILE_ITEMS = new LinkedHashSet<>();
    public DispenserBlock(Properties properties) { super(properties); }
    /** Dispensers fire this item through its ProjectileItem.asProjectile. */
    public static void registerProjectileBehavior(ItemLike item) { PROJECTILE_ITEMS.add(item.asItem()); }
}
