// Stand-in for Minecraft's Fireball: a flying fire charge that shows an item.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Fireball extends AbstractHurtingProjectile implements ItemSupplier {
    protected Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    @Override public ItemStack getItem() { return new ItemStack(Items.FIRE_CHARGE); }
}
