// Stand-in for Forge's EntityTeleportEvent: an entity is about to teleport; listeners may move the target or cancel.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public abstract class EntityTeleportEvent extends EntityEvent {
    private double targetX, targetY, targetZ;

    protected EntityTeleportEvent(Entity entity, double x, double y, double z) {
        super(entity);
        targetX = x; targetY = y; targetZ = z;
    }

    public double getTargetX() { return targetX; }
    public double getTargetY() { return targetY; }
    public double getTargetZ() { return targetZ; }
    public void setTargetX(double x) { targetX = x; }
    public void setTargetY(double y) { targetY = y; }
    public void setTargetZ(double z) { targetZ = z; }

    /** A random teleport (chorus fruit, endermen, disruptions). */
    public static final class EntityRandom extends EntityTeleportEvent {
        public static final CancellableEventBus<EntityRandom> BUS = CancellableEventBus.create(EntityRandom.class);

        public EntityRandom(Entity entity, double x, double y, double z) { super(entity, x, y, z); }
    }
}
