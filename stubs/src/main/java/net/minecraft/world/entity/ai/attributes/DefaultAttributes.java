// Stand-in for Minecraft's DefaultAttributes: each living entity type's attribute supplier, filled by the attribute creation event.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private DefaultAttributes() {}
    public static synchronized void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
    /** A mod's supplier, else the vanilla one: the player's, or for another vanilla type the monster or mob set of its category. */
    public static synchronized AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null && type == net.minecraft.world.entity.EntityType.PLAYER) supplier = SUPPLIERS.computeIfAbsent(type, ignored -> net.minecraft.world.entity.player.Player.createAttributes().build());
        if (supplier == null && "minecraft".equals(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace()))
            supplier = SUPPLIERS.computeIfAbsent(type, ignored -> (type.getCategory() == net.minecraft.world.entity.MobCategory.MONSTER
                    ? net.minecraft.world.entity.monster.Monster.createMonsterAttributes() : net.minecraft.world.entity.Mob.createMobAttributes()).build());
        return supplier;
    }
    public static synchronized boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
