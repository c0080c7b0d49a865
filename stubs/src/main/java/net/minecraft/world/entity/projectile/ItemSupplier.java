// Stand-in for Minecraft's ItemSupplier: a projectile drawn as an item.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
    net.minecraft.world.item.ItemStack getItem();
}
