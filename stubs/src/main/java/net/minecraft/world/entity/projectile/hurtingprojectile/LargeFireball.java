// Stand-in for Minecraft's LargeFireball: a ghast fireball, flying as a hurting projectile, that
// explodes (setting fires) where it hits.
package net.minecraft.world.entity.projectile.hurtingprojectile;

public class LargeFireball extends AbstractHurtingProjectile {
    public LargeFireball(net.minecraft.world.entity.EntityType<? extends LargeFireball> type, net.minecraft.world.level.Level level) { super(type, level); }

    /** The radius of its explosion. */
    protected int explosionPower = 1;

    @Override protected void onHit(net.minecraft.world.phys.HitResult hit) {
        super.onHit(hit);
        if (level() instanceof net.minecraft.server.level.ServerLevel world) {
            world.explode(this, getX(), getY(), getZ(), explosionPower, true, net.minecraft.world.level.Level.ExplosionInteraction.MOB);
            discard();
        }
    }
}
