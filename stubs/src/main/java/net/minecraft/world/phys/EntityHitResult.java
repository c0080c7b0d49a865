// Stand-in for Minecraft's EntityHitResult: a hit on an entity.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public EntityHitResult(Entity entity) {
        this(entity, entity.position());
    }

    public Entity getEntity() { return entity; }

    @Override public Type getType() { return Type.ENTITY; }
}
