// Stand-in for Minecraft's Arrow: the plain arrow (picked up as an arrow item).
package net.minecraft.world.entity.projectile.arrow;

public class Arrow extends AbstractArrow {
    public Arrow(net.minecraft.world.entity.EntityType<? extends Arrow> type, net.minecraft.world.level.Level level) { super(type, level); }

    @Override protected net.minecraft.world.item.ItemStack getDefaultPickupItem() { return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW); }
}
