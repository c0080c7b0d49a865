// Stand-in for Minecraft's TraceableEntity: an entity with an owner (a projectile and who shot it).
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}
