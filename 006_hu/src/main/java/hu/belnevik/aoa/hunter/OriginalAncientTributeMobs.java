/*
 * Holds the registration, sound and tribute logic for three tribute mob kinds tied to the
 * ancient_cavern dimension. register() must run exactly once during setup. It fills SOUNDS,
 * registers entity types for Bloodsucker and Flowerface into MELEE_TYPES and for Angelica into its
 * own field, and hooks attribute creation and server-start checks. After that, sound, type and
 * create read those shared maps and fields, and the entity factories refuse creation unless
 * AoaAncientActorContext allows it. Mob deaths route back through afterOriginalDeath, which grants
 * deity tribute to the responsible player.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.PlayerSkills;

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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.RegistryObject;

public final class OriginalAncientTributeMobs {
    public enum Kind {
        /**
         * The values are, in order: registry path, realm folder, deity name, hitbox width and
         * height, eye height, then base health, damage, movement speed and knockback resistance.
         */
        BLOODSUCKER("bloodsucker", "abyss", "EREBON",
                1.3f, 1, .85f, 109, 8, .295, .3),
        ANGELICA("angelica", "haven", "LUXON",
                .6f, 2, 1.75f, 84, 1, .1, .1),
        FLOWERFACE("flowerface", "gardencia", "SELYAN",
                .5f, 1.5f, 1.5f, 88, 9, .2875, 0);

        public final String id, realm, deity;
        public final float width, height, eye;
        public final double health, damage;
        public final double speed;
        public final double knockback;
        Kind(
                String id,
                String realm,
                String deity,
                float width,
                float height,
                float eye,
                double health,
                double damage,
                double speed,
                double knockback) {
            this.id = id;
            this.realm = realm;
            this.deity = deity;
            this.width = width;
            this.height = height;
            this.eye = eye;
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.knockback = knockback;
        }
        /**
         * Bloodsucker earns 5 + (109 + 16) / 10 = 17.5, cut to 17; Angelica earns 13 and
         * Flowerface 15.
         */
        public int xp() {
            return (int) (5 + (health + damage * 2) / 10);
        }
        /**
         * For example, Angelica gives entities/mobs/haven/angelica.
         */
        public String loot() {
            return "entities/mobs/" + realm + "/" + id;
        }
        public String texture() {
            return "textures/entities/mobs/" + realm + "/" + id + ".png";
        }
    }

    /**
     * This map holds only Bloodsucker and Flowerface; Angelica has its own type in ANGELICA, so
     * type and create check for it first.
     */
    public static final Map<Kind, RegistryObject<EntityType<OriginalAncientTributeMob>>>
            MELEE_TYPES = new EnumMap<>(Kind.class);
    public static RegistryObject<EntityType<OriginalAngelica>> ANGELICA;
    /**
     * Keyed by the full sound key and filled only by register, so a sound lookup before that fails
     * on the missing entry.
     */
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new HashMap<>();

    /**
     * Tribute is granted only in a level whose dimension id matches this one.
     */
    public static boolean isAncient(Level level) {
        return level.dimension().identifier().equals(AoaLegacy.id("ancient_cavern"));
    }

    public static SoundEvent sound(Kind kind, String suffix) {
        // Flowerface ignores the suffix and always gets the plant thump; the other kinds build
        // mob.<id>.<suffix>, such as mob.bloodsucker.hit.
        return SOUNDS.get(kind == Kind.FLOWERFACE
                ? "entity.generic.plant_thump"
                : "mob." + kind.id + "." + suffix).get();
    }

    public static EntityType<? extends Mob> type(Kind kind) {
        return kind == Kind.ANGELICA ? ANGELICA.get() : MELEE_TYPES.get(kind).get();
    }

    public static Mob create(Kind kind, Level level) {
        // Returns null when the context does not allow creation, so callers must handle a missing
        // mob.
        if (!AoaAncientActorContext.allowCreation(level)) return null;
        return kind == Kind.ANGELICA ? new OriginalAngelica(ANGELICA.get(), level)
                : kind == Kind.FLOWERFACE
                ? new OriginalFlowerface(MELEE_TYPES.get(kind).get(), level)
                : new OriginalAncientTributeMob(MELEE_TYPES.get(kind).get(), level, kind);
    }

    // Awards deity tribute to the killing player, or to the owner of a tamed killer.
    static void afterOriginalDeath(Mob mob, DamageSource source, String deity) {
        // Runs only on the server and only in the ancient_cavern dimension.
        if (mob.level().isClientSide() || !isAncient(mob.level())) return;
        // getEntity gives the entity responsible for the damage, so a player's projectile still
        // credits that player.
        Entity owner = source.getEntity();
        var player = owner instanceof Player directPlayer ? directPlayer
                : owner instanceof TamableAnimal animal && animal.getOwner() instanceof Player ownerPlayer
                ? ownerPlayer : null;
        // Each qualifying kill grants 8 tribute; kills by untamed or ownerless entities grant
        // nothing.
        if (player != null) PlayerSkills.addTribute(player, deity, 8);
    }

    public static void register() {
        // ANGELICA is set later in this method, so a non-null value means register has already
        // run.
        if (ANGELICA != null) throw new IllegalStateException(
                "Ancient tribute species registered twice");
        // Sounds are registered only for Bloodsucker and Angelica; Flowerface uses the shared
        // plant sound registered just after.
        for (Kind kind : Kind.values()) if (kind != Kind.FLOWERFACE) for (
                String suffix : List.of("living", "hit", "death")) {
            String key = "mob." + kind.id + "." + suffix;
            SOUNDS.put(key, AoaSounds.original(key));
        }
        String plant = "entity.generic.plant_thump";
        SOUNDS.put(plant, AoaSounds.original(plant));
        for (Kind kind : List.of(Kind.BLOODSUCKER, Kind.FLOWERFACE)) {
            // The factory lets a Bloodsucker be created in the abyss dimension even when the
            // context refuses; in every other case it returns null unless allowCreation passes.
            MELEE_TYPES.put(kind, AoaLegacy.ENTITIES.register(kind.id, () -> EntityType.Builder.of(
                            (type, level) -> kind == Kind.BLOODSUCKER
                                    && level.dimension().identifier().equals(
                                            AoaLegacy.id("abyss"))
                                    || AoaAncientActorContext.allowCreation(level)
                                    ? kind == Kind.FLOWERFACE
                                    ? new OriginalFlowerface(type, level)
                                    : new OriginalAncientTributeMob(type, level, kind)
                                    : null,
                            MobCategory.MONSTER)
                    .sized(kind.width, kind.height).eyeHeight(kind.eye)
                    .clientTrackingRange(8).updateInterval(1)
                    .build(ResourceKey.create(
                            Registries.ENTITY_TYPE, AoaLegacy.id(kind.id)))));
        }
        // Angelica's size and eye height repeat its Kind values directly.
        ANGELICA = AoaLegacy.ENTITIES.register("angelica", () -> EntityType.Builder.of(
                        (type, level) -> AoaAncientActorContext.allowCreation(level)
                                ? new OriginalAngelica(type, level) : null,
                        MobCategory.MONSTER).sized(.6f, 2).eyeHeight(1.75f)
                .clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(
                        Registries.ENTITY_TYPE, AoaLegacy.id("angelica"))));
        // Attributes are keyed by the registered types, so this listener depends on register
        // having already filled MELEE_TYPES and ANGELICA; the two melee kinds get monster defaults
        // plus their Kind stats.
        EntityAttributeCreationEvent.BUS.addListener(event -> {
            for (Kind kind : List.of(Kind.BLOODSUCKER, Kind.FLOWERFACE)) {
                event.put(MELEE_TYPES.get(kind).get(), Monster.createMonsterAttributes()
                        .add(Attributes.MAX_HEALTH, kind.health)
                        .add(Attributes.ATTACK_DAMAGE, kind.damage)
                        .add(Attributes.MOVEMENT_SPEED, kind.speed)
                        .add(Attributes.KNOCKBACK_RESISTANCE, kind.knockback)
                        .add(Attributes.ARMOR, 0).add(Attributes.FOLLOW_RANGE, 16).build());
            }
            // Angelica starts from plain mob attributes and has a 36-block follow range, against
            // 16 for the others.
            event.put(ANGELICA.get(), Mob.createMobAttributes()
                    .add(Attributes.MAX_HEALTH, 84).add(Attributes.ATTACK_DAMAGE, 1)
                    .add(Attributes.MOVEMENT_SPEED, .1).add(Attributes.KNOCKBACK_RESISTANCE, .1)
                    .add(Attributes.ARMOR, 0).add(Attributes.FOLLOW_RANGE, 36).build());
        });
        ServerStartedEvent.BUS.addListener(event -> {
            // These dependency checks wait until the server has started, when the overworld is
            // available.
            OriginalFlowerface.requireCandiedDeathHandler();
            AoaAncientActorContext.requireAncientDependencies(event.getServer().overworld());
        });
    }

    static void requireLoot(ServerLevel level, String id) {
        // A loot key with no table resolves to LootTable.EMPTY, which counts as missing and fails
        // with the id in the message.
        if (level.getServer().reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id(id))) == LootTable.EMPTY) {
            throw new IllegalStateException("Missing original Ancient tribute actor loot " + id);
        }
    }

    private OriginalAncientTributeMobs() {}
}
