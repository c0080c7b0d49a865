// Stand-in for Minecraft's LargeFireball: a ghast fireball
package net.minecraft.world.entity.projectile.hurtingprojectile;

public class LargeFireball extends net.minecraft.world.entity.projectile.Projectile {
    public LargeFireball(net.minecraft.world.entity.EntityType<? extends LargeFireball> type, net.minecraft.world.level.Level level) { super(type, level); }

    /** How much the fireball speeds up each tick along its motion. */
    public double accelerationPower = 0.1;
}
