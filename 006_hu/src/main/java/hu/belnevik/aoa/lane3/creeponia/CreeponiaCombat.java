/*
 * Registers Creeponia's creeper species, their shots and the Creep boss, with their sounds,
 * attributes and spawn placement, and holds the combat helpers those mobs share: aimed shots,
 * blaster hits and explosions. Explosions break blocks only while the stronger-mob-griefing game
 * rule is on. Natural spawns of the species happen only inside the Creeponia dimension; the boss
 * is summoned by the Creep altar.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaColourCannon;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.hunter.OriginalBossAttributes;
import hu.belnevik.aoa.hunter.OriginalMobProjectile;
import hu.belnevik.aoa.hunter.OriginalRangedAttacker;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public final class CreeponiaCombat {
    /**
     * Columns: id, health, blast power, fuse ticks, hitbox width and height, and the height below
     * which it may spawn naturally. Each id names its entity, texture and loot table.
     */
    public enum Species {
        PURPLE("creepuple", 45, 3.0F, 30, 0.6F, 1.7F, 256),
        WING("winged_creeper", 40, 2.5F, 30, 0.9F, 1.7F, 256),
        BONE("bone_creeper", 50, 3.0F, 30, 0.6F, 1.7F, 256),
        LOCK("creeperlock", 55, 2.5F, 30, 0.6F, 1.9F, 256),
        KING("king_creeper", 90, 4.0F, 40, 1.0F, 2.5F, 256),
        CAVE("cave_creepoid", 45, 2.5F, 30, 0.6F, 1.5F, 40),
        MAGIC("magical_creeper", 45, 2.5F, 30, 0.6F, 1.8F, 256);

        public final String id;
        public final double hp;
        public final float power;
        public final int fuse;
        public final float width, height;
        public final int belowY;

        Species(String id, double hp, float power, int fuse, float width, float height, int belowY) {
            this.id = id;
            this.hp = hp;
            this.power = power;
            this.fuse = fuse;
            this.width = width;
            this.height = height;
            this.belowY = belowY;
        }
    }

    /** Shot kinds with their registry id and gravity per tick. */
    public enum Shot {
        CREEPER("creeper_shot", 0.0F),
        TUBE("creep_tube_shot", 0.0F),
        BOMB("creep_bomb_shot", 0.05F);

        public final String id;
        public final float gravity;

        Shot(String id, float gravity) {
            this.id = id;
            this.gravity = gravity;
        }
    }

    public static final Map<Species, RegistryObject<EntityType<CreeponiaCreeper>>> MOBS = new EnumMap<>(Species.class);
    public static final Map<Shot, RegistryObject<EntityType<CreeponiaShot>>> SHOTS = new EnumMap<>(Shot.class);
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new HashMap<>();
    private static RegistryObject<EntityType<CreepBoss>> boss;

    private CreeponiaCombat() {}

    public static EntityType<CreepBoss> boss() { return boss.get(); }

    /** Throws for a name that register() did not add. */
    public static SoundEvent sound(String name) { return SOUNDS.get(name).get(); }

    public static void register() {
        if (boss != null) throw new IllegalStateException("Creeponia combat registered twice");
        OriginalBossAttributes.requireMaxHealthRange();
        for (String name : List.of("mob.creepoid.living", "mob.creepoid.hit", "mob.creepoid.death",
                "mob.creeperlock.teleport", "projectile.magic_creeper.shoot", "mob.creep.living", "mob.creep.hit",
                "mob.creep.death", "music.creep")) SOUNDS.put(name, AoaSounds.original(name));
        for (Species species : Species.values()) {
            MOBS.put(species, AoaLegacy.ENTITIES.register(species.id, () -> EntityType.Builder.<CreeponiaCreeper>of(
                            (type, level) -> new CreeponiaCreeper(type, level, species), MobCategory.MONSTER)
                    .sized(species.width, species.height).clientTrackingRange(8).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(species.id)))));
        }
        for (Shot shot : Shot.values()) {
            SHOTS.put(shot, AoaLegacy.ENTITIES.register(shot.id, () -> EntityType.Builder.<CreeponiaShot>of(
                            (type, level) -> new CreeponiaShot(type, level, shot), MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(shot.id)))));
        }
        boss = AoaLegacy.ENTITIES.register("creep", () -> EntityType.Builder.of(CreepBoss::new, MobCategory.MONSTER)
                .sized(0.7F, 1.875F).eyeHeight(1.5F).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("creep"))));
        EntityAttributeCreationEvent.BUS.addListener(event -> {
            MOBS.forEach((species, type) -> event.put(type.get(), Monster.createMonsterAttributes()
                    .add(Attributes.MAX_HEALTH, species.hp).add(Attributes.MOVEMENT_SPEED, 0.25)
                    .add(Attributes.FOLLOW_RANGE, 16.0).build()));
            event.put(boss(), Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 1500.0)
                    .add(Attributes.ATTACK_DAMAGE, 12.0).add(Attributes.MOVEMENT_SPEED, 0.2875)
                    .add(Attributes.KNOCKBACK_RESISTANCE, 1.0).add(Attributes.FOLLOW_RANGE, 32.0).build());
        });
        SpawnPlacementRegisterEvent.BUS.addListener(event -> MOBS.values().forEach(type -> event.register(type.get(),
                SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, accessor, reason, pos, random) -> accessor.getLevel().dimension().identifier().equals(AoaLegacy.id("creeponia")),
                SpawnPlacementRegisterEvent.Operation.REPLACE)));
    }

    /** A shot of the kind from the shooter's eyes toward the target's middle, lifted for gravity. */
    static CreeponiaShot aimed(LivingEntity shooter, LivingEntity target, Shot kind) {
        CreeponiaShot shot = new CreeponiaShot(SHOTS.get(kind).get(), (OriginalRangedAttacker) shooter, kind);
        double dx = target.getX() - shooter.getX();
        double dz = target.getZ() - shooter.getZ();
        double dy = target.getY(0.5) - shot.getY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        shot.shoot(dx, dy + horizontal * kind.gravity * 4.0, dz, 1.6F, 4 - shooter.level().getDifficulty().getId());
        return shot;
    }

    /**
     * Magic blaster damage from the shot, credited to the attacker. Blaster-immune targets and the
     * attacker itself are skipped; returns whether the hit landed.
     */
    static boolean blasterHit(ServerLevel level, OriginalMobProjectile projectile, LivingEntity attacker, Entity target, float damage) {
        if (target == attacker || target.typeHolder().is(AoaColourCannon.BLASTER_IMMUNE)) return false;
        DamageSource source = level.damageSources().indirectMagic(projectile, attacker);
        return target.hurtServer(level, source, damage);
    }

    /** A fireless blast at the point; blocks break only under the stronger-mob-griefing rule. */
    public static void explode(ServerLevel level, Entity source, Vec3 point, float power) {
        boolean griefing = level.getGameRules().get(LegacyWorldRules.DO_STRONGER_MOB_GRIEFING.get());
        level.explode(source, point.x, point.y, point.z, power, false,
                griefing ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
    }
}
