// Stand-in for Minecraft's OwnableEntity: an entity that may have an owner.
package net.minecraft.world.entity;

public interface OwnableEntity {
    EntityReference<LivingEntity> getOwnerReference();
    default LivingEntity getOwner() { EntityReference<LivingEntity> ref = getOwnerReference(); return ref == null ? null : ref.getEntity(((Entity) this).level(), LivingEntity.class); }
}
