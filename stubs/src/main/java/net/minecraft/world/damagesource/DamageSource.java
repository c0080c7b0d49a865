// Stand-in for Minecraft's DamageSource: a damage type with the direct and causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public DamageType type() { return type.value(); }

    public Holder<DamageType> typeHolder() { return type; }

    public String getMsgId() { return type().msgId(); }

    /** The entity that caused the damage (e.g. the shooter). */
    public Entity getEntity() { return causingEntity; }

    /** The entity that dealt it (e.g. the projectile). */
    public Entity getDirectEntity() { return directEntity; }

    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }

    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }

    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }

    /** The weapon of a direct hit: the attacker's main-hand item (unknown, null, for projectiles). */
    public net.minecraft.world.item.ItemStack getWeaponItem() {
        return causingEntity instanceof net.minecraft.world.entity.LivingEntity living && directEntity == causingEntity ? living.getMainHandItem() : null;
    }

    public float getFoodExhaustion() { return type().exhaustion(); }

    /** Whether the damage grows with difficulty (mobs' hits on players, by the type's scaling). */
    public boolean scalesWithDifficulty() {
        return switch (type().scaling()) {
            case NEVER -> false;
            case ALWAYS -> true;
            case WHEN_CAUSED_BY_LIVING_NON_PLAYER -> getEntity() instanceof net.minecraft.world.entity.LivingEntity && !(getEntity() instanceof net.minecraft.world.entity.player.Player);
        };
    }
}
