/*
 * Declares entity types for the heart stone and Bloodlust pickups and spawns the right pickup for
 * a skill. Both types are built lazily through the shared entity register. The anima stone type
 * comes from AoaLegacy instead. spawnOriginalPickup picks an entity by skill, places it and adds
 * it to the level. register only hooks an attribute listener for Bloodlust, so it must run before
 * the attribute creation event fires.
 */
package hu.belnevik.aoa;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

/** Registered entity types for the original skill pickups. */
public final class AoaPickups {
    public static final RegistryObject<EntityType<HeartStone>> HEART =
        AoaLegacy.ENTITIES.register("heart_stone", () -> EntityType.Builder.of(HeartStone::new, MobCategory.MISC)
        .sized(.3F, .45F)
        .fireImmune()
        .clientTrackingRange(8)
        .updateInterval(1)
        .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("heart_stone"))));

    public static final RegistryObject<EntityType<Bloodlust>> BLOOD =
        AoaLegacy.ENTITIES.register("bloodlust", () -> EntityType.Builder.of(Bloodlust::new, MobCategory.CREATURE)
        .sized(.5F, .5F)
        .fireImmune()
        .clientTrackingRange(8)
        .updateInterval(1)
        .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("bloodlust"))));

    /** Spawns the original pickup entity for the given skill. */
    public static Entity spawnOriginalPickup(ServerLevel level, BlockPos pos, NativeSkillState.Skill skill) {
        // Only ANIMA, INNERVATION and BUTCHERY have a pickup; any other skill throws before
        // anything is created or spawned.
        var entity = switch (skill) {
            case ANIMA -> new AnimaStone(AoaLegacy.ANIMA_STONE.get(), level);
            case INNERVATION -> new HeartStone(HEART.get(), level);
            case BUTCHERY -> new Bloodlust(BLOOD.get(), level);
            default -> throw new IllegalArgumentException("No original pickup for " + skill);
        };
        // BlockPos coordinates are integers, so the entity stands at the block's minimum corner:
        // pos (10, 64, -3) gives x 10.0, not 10.5.
        entity.setPos(pos.getX(), pos.getY(), pos.getZ());
        level.addFreshEntity(entity);
        return entity;
    }

    /** Attaches living attributes to the Bloodlust pickup. */
    public static void register() {
        // One health point means any damage that gets through kills the Bloodlust, and knockback
        // resistance 1 keeps hits from pushing it.
        EntityAttributeCreationEvent.BUS
            .addListener((EntityAttributeCreationEvent event) -> event.put(BLOOD.get(), PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1)
                .add(Attributes.MOVEMENT_SPEED, 0.40000000298023225)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1)
                .build()));
    }
}
