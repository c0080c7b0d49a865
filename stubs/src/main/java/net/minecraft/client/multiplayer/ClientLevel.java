// Stand-in for Minecraft's ClientLevel: the client's copy of a level (blocks and entities are not
// synced here; the client reads the registries it shares with the server).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, -64, 384, 0L);
        this.registryAccess = registryAccess;
    }

    @Override public boolean isClientSide() { return true; }

    /** Parts of multipart entities in the level (none in the stand-in's entities). */
    public java.util.Collection<net.minecraftforge.entity.PartEntity<?>> getPartEntities() { return java.util.List.of(); }

    @Override public RegistryAccess registryAccess() { return registryAccess; }

    @Override
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {}
    private final java.util.Map<Integer, Entity> byId = new java.util.HashMap<>();
    /** Adds an entity the client was told about (or made itself). */
    public void addEntity(Entity entity) { byId.put(entity.getId(), entity); addFreshEntity(entity); }
    public Entity getEntity(int id) { return byId.get(id); }
}
