// Stand-in for Forge's EntityAttributeCreationEvent: collects each entity type's attribute set (posted once by the host)
package net.minecraftforge.event.entity;

public final class EntityAttributeCreationEvent implements net.minecraftforge.eventbus.api.event.RecordEvent {
    public static final net.minecraftforge.eventbus.api.bus.EventBus<EntityAttributeCreationEvent> BUS = net.minecraftforge.eventbus.api.bus.EventBus.create(EntityAttributeCreationEvent.class);
    private final java.util.Map<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity>, net.minecraft.world.entity.ai.attributes.AttributeSupplier> map = new java.util.LinkedHashMap<>();
    /** Gives a living entity type its attributes; a type may be given them once. */
    public void put(net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity> type, net.minecraft.world.entity.ai.attributes.AttributeSupplier supplier) {
        if (map.put(type, supplier) != null || net.minecraft.world.entity.ai.attributes.DefaultAttributes.hasSupplier(type)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + type);
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(type, supplier);
    }
    public java.util.Map<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity>, net.minecraft.world.entity.ai.attributes.AttributeSupplier> getAttributes() { return java.util.Collections.unmodifiableMap(map); }
}
