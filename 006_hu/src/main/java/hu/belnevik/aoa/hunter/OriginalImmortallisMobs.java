/*
 * Holds the static table of Immortallis mob kinds and registers what they need: sounds, the
 * spiritual shot projectile, one entity type per kind and the base attributes for each. register
 * must run exactly once, before any create or sound call, because both read maps that it fills.
 * Base attributes come straight from each Kind row, and OriginalImmortallisMob's constructor
 * rescales them for hardcore. A server-start listener then checks that the reward items and boss
 * loot tables exist, and throws to stop startup if any is missing.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.RegistryObject;

public final class OriginalImmortallisMobs {
    /**
     * Row columns: id, width, height, eye height, health, damage, speed, knockback resistance,
     * armor and loot table path. Only the four bosses have a loot path.
     */
    public enum Kind {
        GHASTUS("ghastus", 0.5F, 0.8125F, 0.5625F, 15, 10.5, 0.2875, 0.1, 0.0, null),
        URV("urv", 0.75F, 2.0F, 1.75F, 75, 14.0, 0.25, 0.3, 0.0, null),
        VISAGE("visage", 0.7F, 1.5F, 1.46875F, 60, 11.0, 0.2875, 0.0, 0.0, null),
        FLASH("flash", 0.8F, 2.0F, 1.75F, 1000, 9.0, 0.329, 1.0, 0.0, "entities/bosses/flash"),
        /**
         * GOLDUS and GOLDUM have 1 health, 0 damage and 0 speed, so they stand still and die in
         * one hit.
         */
        GOLDUS("goldus", 0.6F, 1.5F, 1.5F, 1, 0.0, 0.0, 1.0, 0.0, null),
        FENIX("fenix", 0.5F, 1.8125F, 1.65625F, 1, 15.0, 0.27, 0.0, 0.0, null),
        SHAVO("shavo", 0.6875F, 1.4375F, 1.3125F, 125, 8.5, 0.25, 0.1, 0.0, null),
        MIRAGE("mirage", 0.8F, 2.0F, 1.75F, 750, 8.0, 0.23, 1.0, 0.0, "entities/bosses/mirage"),
        SKELEDON("skeledon", 0.625F, 1.3125F, 1.1875F, 120, 11.5, 0.2875, 0.1, 0.0, null),
        SKELEKYTE("skelekyte", 0.5625F, 2.0F, 1.71875F, 115, 11.0, 0.2875, 0.0, 0.0, null),
        PROSHIELD("proshield", 0.8F, 2.0F, 1.75F, 500, 5.0, 0.2875, 0.1, 0.0, "entities/bosses/proshield"),
        GOLDUM("goldum", 0.6F, 1.5F, 1.5F, 1, 0.0, 0.0, 1.0, 0.0, null),
        REAVER("reaver", 0.375F, 2.5F, 2.09375F, 40, 12.0, 0.2875, 0.0, 1.0, null),
        URIOH("urioh", 0.5F, 0.9375F, 0.5625F, 35, 11.0, 0.2875, 0.0, 0.0, null),
        KLOBBER("klobber", 0.8F, 2.0F, 1.75F, 1000, 20.0, 0.2875, 0.1, 0.0, "entities/bosses/klobber");

        public final String id;
        public final String loot;
        public final float width, height, eye;
        public final double health, damage, speed, knockback, armor;

        Kind(String id, float width, float height, float eye, double health,
             double damage, double speed, double knockback, double armor, String loot) {
            this.id = id;
            this.width = width;
            this.height = height;
            this.eye = eye;
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.knockback = knockback;
            this.armor = armor;
            this.loot = loot;
        }

        public boolean evilSpirit() {
            return this == GHASTUS || this == URV || this == VISAGE;
        }

        public boolean skeletal() {
            return this == SKELEDON || this == SKELEKYTE;
        }

        public boolean boss() {
            return this == KLOBBER || this == PROSHIELD
                    || this == MIRAGE || this == FLASH;
        }

        /**
         * Truncated toward zero; FLASH gives 5 + (1000 + 0 + 18) / 10 = 106.8, which becomes 106.
         */
        public int xp() {
            return (int) (5.0 + (health + armor * 1.75 + damage * 2.0) / 10.0);
        }

        /**
         * Bosses get a folder named after the id, so KLOBBER maps to
         * textures/entities/boss/klobber/klobber.png.
         */
        public String texture() {
            return boss()
                    ? "textures/entities/boss/" + id + "/" + id + ".png"
                    : "textures/entities/mobs/immortallis/" + id + ".png";
        }
    }

    /**
     * Empty until register runs; EnumMap iterates in Kind declaration order.
     */
    public static final Map<Kind, RegistryObject<EntityType<OriginalImmortallisMob>>> TYPES =
            new EnumMap<>(Kind.class);
    public static RegistryObject<EntityType<OriginalSpiritualShot>> SPIRITUAL_SHOT;
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS =
            new HashMap<>();

    /**
     * Throws NullPointerException for an id missing from the registration list, and needs the
     * registry object to be resolved.
     */
    public static SoundEvent sound(String id) {
        return SOUNDS.get(id).get();
    }

    private OriginalImmortallisMobs() {
    }

    /**
     * Fails loudly instead of returning a fallback item, so a missing reward surfaces as an
     * IllegalStateException.
     */
    public static Item requiredItem(String path) {
        Identifier id = AoaLegacy.id(path);
        if (!BuiltInRegistries.ITEM.containsKey(id))
            throw new IllegalStateException(
                    "Missing original Immortallis reward " + id);
        return BuiltInRegistries.ITEM.getValue(id);
    }

    /**
     * Must pick the same class per kind as the factory in register; TYPES.get(k) is null before
     * register runs.
     */
    public static OriginalImmortallisMob create(Kind k, Level l) {
        return k == Kind.VISAGE ? new OriginalVisage(TYPES.get(k).get(), l)
                : k == Kind.FLASH ? new OriginalFlash(TYPES.get(k).get(), l)
                : k == Kind.MIRAGE ? new OriginalMirage(TYPES.get(k).get(), l)
                : k == Kind.PROSHIELD ? new OriginalProshield(TYPES.get(k).get(), l)
                : k == Kind.KLOBBER ? new OriginalKlobber(TYPES.get(k).get(), l)
                : new OriginalImmortallisMob(TYPES.get(k).get(), l, k);
    }

    public static void register() {
        // A second call would register every entity type twice, so a non-empty TYPES is treated as
        // a repeat call.
        if (!TYPES.isEmpty())
            throw new IllegalStateException("Immortallis actors registered twice");
        OriginalBossAttributes.requireMaxHealthRange();
        // Every id passed to sound() anywhere must appear in this list.
        for (String id : List.of("mob.automaton.death", "mob.automaton.hit",
                "mob.golem.step", "mob.apparition.living",
                "mob.apparition.hit", "mob.apparition.death",
                "mob.immortal.living", "mob.immortal.death", "mob.fenix.living",
                "mob.fenix.hit", "mob.fenix.death", "mob.fiend.living",
                "mob.fiend.hit", "mob.fiend.death", "mob.mirage.teleport",
                "projectile.mirage.shoot", "mob.penumbra.living",
                "mob.penumbra.hit", "mob.penumbra.death")) {
            SOUNDS.put(id, AoaSounds.original(id));
        }
        SPIRITUAL_SHOT = AoaLegacy.ENTITIES.register("spiritual_shot",
                () -> EntityType.Builder.<OriginalSpiritualShot>of(
                                OriginalSpiritualShot::new, MobCategory.MISC)
                        .sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1)
                        .build(ResourceKey.create(Registries.ENTITY_TYPE,
                                AoaLegacy.id("spiritual_shot"))));
        for (Kind k : Kind.values()) {
            // The kind is captured per iteration, so each factory builds only its own kind, using
            // the same subclass choice as create.
            TYPES.put(k, AoaLegacy.ENTITIES.register(k.id, () ->
                    EntityType.Builder.<OriginalImmortallisMob>of((t, l) ->
                                    k == Kind.VISAGE ? new OriginalVisage(t, l)
                                    : k == Kind.FLASH ? new OriginalFlash(t, l)
                                    : k == Kind.MIRAGE ? new OriginalMirage(t, l)
                                    : k == Kind.PROSHIELD ? new OriginalProshield(t, l)
                                    : k == Kind.KLOBBER ? new OriginalKlobber(t, l)
                                    : new OriginalImmortallisMob(t, l, k),
                                    MobCategory.MONSTER)
                            .sized(k.width, k.height)
                            .eyeHeight(k.eye)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE,
                                    AoaLegacy.id(k.id)))));
        }
        // MIRAGE is given a fixed 2.0 damage and a 24 follow range; every other kind uses its
        // table damage and 16.
        EntityAttributeCreationEvent.BUS.addListener(event ->
                TYPES.forEach((k, t) -> event.put(t.get(),
                        Monster.createMonsterAttributes()
                                .add(Attributes.MAX_HEALTH, k.health)
                                .add(Attributes.ATTACK_DAMAGE,
                                        k == Kind.MIRAGE ? 2.0 : k.damage)
                                .add(Attributes.MOVEMENT_SPEED, k.speed)
                                .add(Attributes.KNOCKBACK_RESISTANCE, k.knockback)
                                .add(Attributes.ARMOR, k.armor)
                                .add(Attributes.FOLLOW_RANGE,
                                        k == Kind.MIRAGE ? 24.0 : 16.0)
                                .build())));
        // Runs once the server has loaded its data, so items and loot tables can be checked; any
        // missing entry throws and aborts startup.
        ServerStartedEvent.BUS.addListener(event -> {
            for (String item : List.of("impure_gold", "klobber_statue",
                    "progress_coin1", "proshield_statue", "progress_coin2",
                    "pure_gold", "mirage_statue", "progress_coin3",
                    "flash_statue", "progress_coin4", "archaic_helmet",
                    "archaic_chestplate", "archaic_legs", "archaic_boots",
                    "dungeon_tokens"))
                requiredItem(item);
            // Only kinds with a loot path are checked, and an unknown table is detected by
            // comparing against LootTable.EMPTY.
            for (Kind k : Kind.values())
                if (k.loot != null && event.getServer().reloadableRegistries()
                        .getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                                AoaLegacy.id(k.loot))) == LootTable.EMPTY)
                    throw new IllegalStateException(
                            "Missing original Immortallis rewards " + k.id);
        });
    }

}
