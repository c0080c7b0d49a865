// Stand-in for Forge's ProjectileImpactEvent: a projectile is about to hit something; cancel to let it fly on.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public final class ProjectileImpactEvent {
    public static final CancellableEventBus<ProjectileImpactEvent> BUS = CancellableEventBus.create(ProjectileImpactEvent.class);
    private final Projectile projectile;
    private final HitResult ray;
    public ProjectileImpactEvent(Projectile projectile, HitResult ray) { this.projectile = projectile; this.ray = ray; }
    public Projectile getProjectile() { return projectile; }
    public HitResult getRayTraceResult() { return ray; }
}
