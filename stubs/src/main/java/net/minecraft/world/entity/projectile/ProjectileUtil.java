// Stand-in for Minecraft's ProjectileUtil: finds the entity a moving projectile would hit.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity (by its picking box) along the segment from the shooter's view, within the squared distance. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSq) {
        double best = maxDistanceSq;
        Entity hit = null;
        Vec3 at = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            AABB target = entity.getBoundingBox().inflate(entity.getPickRadius());
            var clip = target.clip(from, to);
            if (target.contains(from)) {
                if (best >= 0.0) { hit = entity; at = clip.orElse(from); best = 0.0; }
            } else if (clip.isPresent()) {
                double distance = from.distanceToSqr(clip.get());
                if (distance < best || best == 0.0 && hit == null) { best = distance; hit = entity; at = clip.get(); }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
    /** The nearest entity in the box (filtered) whose box, grown by the margin, the segment crosses. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity entity : level.getEntities(projectile, box, filter)) {
            var clip = entity.getBoundingBox().inflate(margin).clip(from, to);
            if (clip.isPresent()) {
                double distance = from.distanceToSqr(clip.get());
                if (distance < best) { best = distance; hit = entity; at = clip.get(); }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) { return getEntityHitResult(level, projectile, from, to, box, filter, 0.3F); }
}
