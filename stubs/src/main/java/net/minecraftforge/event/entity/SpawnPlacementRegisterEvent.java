// Stand-in for Forge's SpawnPlacementRegisterEvent: collects where and when entity types may spawn (posted once by the host)
package net.minecraftforge.event.entity;

public final class SpawnPlacementRegisterEvent implements net.minecraftforge.eventbus.api.event.RecordEvent {
    public static final net.minecraftforge.eventbus.api.bus.EventBus<SpawnPlacementRegisterEvent> BUS = net.minecraftforge.eventbus.api.bus.EventBus.create(SpawnPlacementRegisterEvent.class);
    /** Sets a type's spawn placement: REPLACE overwrites, AND/OR combine with the existing predicate. */
    public <T extends net.minecraft.world.entity.Entity> void register(net.minecraft.world.entity.EntityType<T> type, net.minecraft.world.entity.SpawnPlacementType placement, net.minecraft.world.level.levelgen.Heightmap.Types heightmap, net.minecraft.world.entity.SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        net.minecraft.world.entity.SpawnPlacements.register(type, placement, heightmap, predicate, operation.name());
    }
    public enum Operation { OR, AND, REPLACE }
}
