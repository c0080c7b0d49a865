// Stand-in for Minecraft's Arrow: the plain arrow (picked up as an arrow item).
package net.minecraft.world.entity.projectile.arrow;

public class Arrow extends AbstractArrow {
    public Arrow(net.minecraft.world.entity.EntityType<? extends Arrow> type, net.minecraft.world.level.Level level) { super(type, level); }

    /** An arrow shot by the owner from the weapon, picked up as the ammunition it was. */
    public Arrow(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity owner, net.minecraft.world.item.ItemStack pickup, net.minecraft.world.item.ItemStack weapon) {
        super(net.minecraft.world.entity.EntityTypes.ARROW, owner, level, pickup, weapon);
    }

    @Override protected net.minecraft.world.item.ItemStack getDefaultPickupItem() { return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW); }
}
