// Stand-in for Minecraft's EntityReference: a uuid that resolves to a loaded entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/**
 * Returns the held entity until it is removed, else looks the uuid up only on a ServerLevel,
 * giving null elsewhere or for a wrong type.
 */
public final class EntityReference<T extends Entity> {
    private final UUID uuid;
    private T entity;
    public EntityReference(T entity) { this.entity = entity; this.uuid = entity.getUUID(); }
    public EntityReference(UUID uuid) { this.uuid = uuid; }
    public static <T extends Entity> EntityReference<T> of(T entity) { return new EntityReference<>(entity); }
    public static <T extends Entity> EntityReference<T> of(UUID uuid) { return new EntityReference<>(uuid); }
    public UUID getUUID() { return uuid; }
    public boolean matches(Entity other) { return other != null && uuid.equals(other.getUUID()); }
    public T getEntity(Level level, Class<T> type) {
        if (entity != null && !entity.isRemoved()) return entity;
        Entity found = level instanceof net.minecraft.server.level.ServerLevel server ? server.getEntity(uuid) : null;
        return type.isInstance(found) ? type.cast(found) : null;
    }
}
