/*
 * Registers the four abyss encounter entity types, their sounds and two projectile types, and
 * hooks each kind's stats into attribute creation and the web reaper's spawn rule. Kind is the one
 * table of per-kind data. register() reads it to build each EntityType and keeps the deferred
 * handles in TYPES. Its event listeners later read TYPES and Kind again to attach attributes.
 * SOUNDS is filled during register() and read through sound(), so register() must run before any
 * sound lookup or attribute event.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.hunter.OriginalBossAttributes;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public final class AbyssEncounters {
    /**
     * Each constant gives, in the order register() reads them: id, hitbox width and height, eye
     * height, max health, attack damage, movement speed, knockback resistance and follow range.
     * For example, ELUSIVE gets 2000 health and 15 attack, and CLONE gets 30 health and 8 attack.
     */
    public enum Kind {
        WEB_REAPER("web_reaper", .75F, 3.5625F, 2.375F, 107, 0, .207, .6, 32),
        ELUSIVE("elusive", .7F, 1.625F, 1.5F, 2000, 15, .2875, 1, 16),
        CLONE("elusive_clone", .7F, 1.9F, 1.5F, 30, 8, .2875, 1, 16),
        SHADOWLORD("shadowlord", 4F, 6.75F, 3.8375F, 2000, 0, .32, 0, 52);

        final String id;
        final float width;
        final float height;
        final float eye;
        final double health;
        final double attack;
        final double speed;
        final double knockback;
        final double follow;

        Kind(String id, float width, float height, float eye, double health,
                double attack, double speed, double knockback, double follow) {
            this.id = id; this.width = width; this.height = height; this.eye = eye;
            this.health = health; this.attack = attack; this.speed = speed;
            this.knockback = knockback; this.follow = follow;
        }

        /**
         * Boss kinds are built as AbyssBoss and also get a music sound registered; the other kinds
         * are plain AbyssEncounter.
         */
        boolean boss() { return this == ELUSIVE || this == SHADOWLORD; }
        /**
         * Clones share the elusive's sound names, so CLONE's ambient sound resolves to
         * mob.elusive.living.
         */
        String soundPrefix() { return this == CLONE ? ELUSIVE.id : id; }
        /**
         * The web reaper resolves to entities/mobs/abyss/web_reaper; every other kind, the clone
         * included, resolves to entities/bosses/<id>, for example entities/bosses/elusive_clone.
         */
        String loot() {
            return this == WEB_REAPER ? "entities/mobs/abyss/" + id : "entities/bosses/" + id;
        }
    }

    /**
     * Filled by register() in Kind order; entries are deferred handles, so get() on them only
     * works once the entity registry has been populated.
     */
    static final Map<Kind, RegistryObject<EntityType<AbyssEncounter>>> TYPES = new EnumMap<>(Kind.class);
    /**
     * Keyed by full sound name; computeIfAbsent registers each name once, even when two kinds
     * share it.
     */
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new HashMap<>();
    static RegistryObject<EntityType<AbyssShot>> WEB_SHOT;
    static RegistryObject<EntityType<AbyssShot>> SHADOW_SHOT;

    private AbyssEncounters() { }

    public static void register() {
        OriginalBossAttributes.requireMaxHealthRange();
        for (Kind kind : Kind.values()) {
            Identifier id = AoaLegacy.id(kind.id);
            // The supplier runs at registry time; the factory picks the entity class per kind,
            // while tracking range 10 and update interval 1 apply to all four.
            RegistryObject<EntityType<AbyssEncounter>> type = AoaLegacy.ENTITIES.register(kind.id, () ->
                    EntityType.Builder.<AbyssEncounter>of((entityType, level) -> kind.boss()
                            ? new AbyssBoss(entityType, level, kind)
                            : new AbyssEncounter(entityType, level, kind),
                            MobCategory.MONSTER).sized(kind.width, kind.height)
                            .eyeHeight(kind.eye).clientTrackingRange(10).updateInterval(1)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
            TYPES.put(kind, type);
            // For CLONE these three names equal ELUSIVE's, which were registered on the previous
            // iteration, so computeIfAbsent skips them.
            for (String suffix : new String[] { "living", "hit", "death" }) soundRegistration("mob." + kind.soundPrefix() + "." + suffix);
            if (kind.boss()) soundRegistration("music." + kind.id);
        }
        soundRegistration("projectile.web_reaper.shoot");
        WEB_SHOT = projectile("abyss_web_reaper_magic_ball", .075F);
        SHADOW_SHOT = projectile("shadowlord_shot", .075F);
        // Iterates TYPES when attributes are created, so every kind registered above gets its own
        // values on top of the monster defaults.
        EntityAttributeCreationEvent.BUS.addListener(event -> TYPES.forEach((kind, type) ->
                event.put(type.get(), Monster.createMonsterAttributes()
                        .add(Attributes.MAX_HEALTH, kind.health)
                        .add(Attributes.ATTACK_DAMAGE, kind.attack)
                        .add(Attributes.KNOCKBACK_RESISTANCE, kind.knockback)
                        .add(Attributes.MOVEMENT_SPEED, kind.speed)
                        .add(Attributes.FOLLOW_RANGE, kind.follow).build())));
        // Web reapers only spawn naturally inside the abyss dimension
        SpawnPlacementRegisterEvent.BUS.addListener(event -> event.register(
                TYPES.get(Kind.WEB_REAPER).get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) ->
                        level.getLevel().dimension().identifier().equals(AoaLegacy.id("abyss")),
                SpawnPlacementRegisterEvent.Operation.REPLACE));
    }

    /**
     * Builds a 0.25 by 0.25 misc entity type whose instances receive the given gravity through the
     * AbyssShot constructor.
     */
    private static RegistryObject<EntityType<AbyssShot>> projectile(String id, float gravity) {
        return AoaLegacy.ENTITIES.register(id, () -> EntityType.Builder.<AbyssShot>of(
                (type, level) -> new AbyssShot(type, level, gravity), MobCategory.MISC)
                .sized(.25F, .25F).clientTrackingRange(6).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(id))));
    }

    private static void soundRegistration(String name) {
        SOUNDS.computeIfAbsent(name, AoaSounds::original);
    }

    /**
     * Only names passed through soundRegistration during register() are present; for any other
     * name get(name) returns null and this call throws.
     */
    static SoundEvent sound(String name) { return SOUNDS.get(name).get(); }
}
