// Stand-in for Minecraft's ProjectileWeaponItem: a weapon that fires ammunition found on its holder.
package net.minecraft.world.item;

import java.util.function.Predicate;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.getItem() instanceof ArrowItem;
    public ProjectileWeaponItem(Properties properties) { super(properties); }
    public Predicate<ItemStack> getSupportedHeldProjectiles() { return getAllSupportedProjectiles(); }
    public abstract Predicate<ItemStack> getAllSupportedProjectiles();
    public int getDefaultProjectileRange() { return 15; }
}
