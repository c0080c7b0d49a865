/*
 * Holds one stats row per Crystevia mob kind and turns each row into an entity type, its
 * attributes and its spawn rule, plus two projectile types, three shared sounds and the boss
 * music. register() fills the static TYPES and SOUNDS maps and adds the event listeners, and the
 * listeners read those same maps when the events fire later. create(), sound() and the client
 * renderers call get() on the stored registry objects, so they work only after register() has run
 * and the registries have been populated. At server start the Crystevia loot contract is validated
 * against the overworld's server.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaCaseConstruct;
import hu.belnevik.aoa.AoaLegacy;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.RegistryObject;

/** Registers the Crystevia constructs, the Crystocore and their shots. */
public final class OriginalCrysteviaMobs {
    /**
     * Each constant carries the hitbox width, height and eye height, then the attribute values in
     * the order that the attribute listener in register() reads them.
     */
    public enum Kind {
        FLIGHT("flight", 0.7f, 0.84375f, 0.5f, 55D, 7.5D, 0.1D, 0D, 3D),
        MIND("mind", 2f, 2f, 1.75f, 74D, 8D, 0.2875D, 0.4D, 3D),
        RANGE("range", 1.7f, 1.5f, 1.2750001f, 70D, 10.5D, 0.207D, 0.3D, 3D),
        RESISTANCE("resistance", 0.625f, 2.375f, 2f, 80D, 7D, 0.28D, 0.15D, 15D),
        SPEED("speed", 0.625f, 2.1875f, 2f, 58D, 7.5D, 0.31D, 0.1D, 3D),
        STRENGTH("strength", 1f, 2.375f, 2.125f, 69D, 15D, 0.2875D, 0.5D, 3D),
        TERROR("terror", 1f, 1f, 0.4375f, 53D, 9.5D, 0.1D, 0D, 3D),
        CRYSTOCORE("crystocore", 2.5f, 4.875f, 3.625f, 3000D, 15D, 0.1D, 0.6D, 0D);
        public final String id;
        public final float width;
        public final float height;
        public final float eye;
        public final double health;
        public final double damage;
        public final double speed;
        public final double knockback;
        public final double armor;


        Kind(String path, float width, float height, float eye, double health, double damage, double speed, double knockback, double armor) {
            // Only the boss keeps its bare path; every construct gets a prefix, so "flight"
            // becomes "construct_flight", and loot() and the client strip that prefix off again.
            this.id = path.equals("crystocore") ? path : "construct_" + path;
            this.width = width;
            this.height = height;
            this.eye = eye;
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.knockback = knockback;
            this.armor = armor;
        }

        /**
         * Flying and ranged decide the follow range, and ranged also replaces the table damage
         * with 2 in the attribute listener.
         */
        public boolean flying() { return this == FLIGHT || this == TERROR || this == CRYSTOCORE; }
        public boolean ranged() { return this == RANGE || this == TERROR; }
        /**
         * For FLIGHT, stripping "construct_" from "construct_flight" gives
         * "entities/mobs/crystevia/construct_of_flight"; CRYSTOCORE never takes the substring
         * branch.
         */
        public String loot() { return this == CRYSTOCORE ? "entities/bosses/crystocore" : "entities/mobs/crystevia/construct_of_" + id.substring("construct_".length()); }

        /**
         * Integer truncation of 5 + (health + 1.75·armor + 2·damage) / 10; MIND gives 5 + (74 +
         * 5.25 + 16) / 10 = 14.525, so 14, and CRYSTOCORE gives 5 + 3030 / 10 = 308.
         */
        public int xp() {
            return (int) (5D + (health + armor * 1.75D + damage * 2D) / 10D);
        }
    }

    /**
     * Empty until register() runs, and that emptiness is what register() uses to detect a second
     * call.
     */
    public static final Map<Kind, RegistryObject<EntityType<OriginalConstructMob>>> TYPES = new EnumMap<>(Kind.class);
    public static RegistryObject<EntityType<OriginalConstructShot>> SHOT;
    public static RegistryObject<EntityType<OriginalConstructShot>> TERROR_SHOT;
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new HashMap<>();
    public static RegistryObject<SoundEvent> MUSIC;

    /**
     * Only "living", "hit" and "death" are stored; any other key makes get(key) return null, and
     * the chained get() then throws NullPointerException.
     */
    public static SoundEvent sound(String key) { return SOUNDS.get(key).get(); }

    public static net.minecraft.world.item.Item requiredItem(String path) {
        var id = AoaLegacy.id(path);
        // Fails with the missing id rather than letting a caller go on with whatever the registry
        // yields for an absent key.
        if (!net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalStateException("Missing original construct item " + id);
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(id);
    }

    /**
     * The boss kind needs the OriginalCrystocore subclass; the mob's type comes from TYPES, so
     * this fails before register() has filled it.
     */
    public static OriginalConstructMob create(Kind kind, Level level) {
        return kind == Kind.CRYSTOCORE
                ? new OriginalCrystocore(TYPES.get(kind).get(), level)
                : new OriginalConstructMob(TYPES.get(kind).get(), level, kind);
    }

    public static void register() {
        if (!TYPES.isEmpty()) throw new IllegalStateException("Crystevia mobs registered twice");
        // Runs before any type is registered; OriginalDeeplandsLootContract.validate later checks
        // the range with validateMaxHealthRange at server start.
        OriginalBossAttributes.requireMaxHealthRange();
        for (String sound : java.util.List.of("living", "hit", "death")) {
            SOUNDS.put(sound, AoaCaseConstruct.soundHolder(sound));
        }
        MUSIC = OriginalHunters.SOUNDS.register("music.crystocore",
                () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("music.crystocore")));
        // The factory lambda captures its own kind, so every registered type builds mobs of that
        // kind, using the kind's hitbox, an 8-chunk tracking range and per-tick updates.
        for (var kind : Kind.values()) {
            TYPES.put(kind, AoaLegacy.ENTITIES.register(kind.id, () -> EntityType.Builder
                    .of((t, l) -> kind == Kind.CRYSTOCORE ? new OriginalCrystocore(t, l) : new OriginalConstructMob(t, l, kind), MobCategory.MONSTER)
                    .sized(kind.width, kind.height).eyeHeight(kind.eye)
                    .clientTrackingRange(8).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(kind.id)))));
        }
        // Both shots use the same class and size and differ only in their registry id.
        SHOT = shot("construct_shot");
        TERROR_SHOT = shot("terror_construct_shot");
        // Ranged kinds get attack damage 2 instead of the table value, so RANGE uses 2 rather than
        // 10.5. Follow range is 42 for TERROR (flying and ranged), 36 for FLIGHT and CRYSTOCORE,
        // 24 for RANGE and 16 for the other ground kinds.
        EntityAttributeCreationEvent.BUS.addListener(event -> TYPES.forEach((kind, registered) -> event.put(registered.get(),
                Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, kind.health)
                        .add(Attributes.ATTACK_DAMAGE, kind.ranged() ? 2D : kind.damage)
                        .add(Attributes.MOVEMENT_SPEED, kind.speed).add(Attributes.ARMOR, kind.armor)
                        .add(Attributes.KNOCKBACK_RESISTANCE, kind.knockback)
                        .add(Attributes.FOLLOW_RANGE, kind.flying() ? (kind.ranged() ? 42 : 36) : (kind.ranged() ? 24D : 16D))
                        .build())));
        // Natural spawns are only allowed inside the Crystevia dimension.
        SpawnPlacementRegisterEvent.BUS.addListener(event -> TYPES.values().forEach(registered ->
                event.register(registered.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (type, accessor, reason, pos, random) -> accessor.getLevel().dimension().identifier().equals(AoaLegacy.id("crystevia")),
                        SpawnPlacementRegisterEvent.Operation.REPLACE)));
        // Deferred to server start because loot tables can only be looked up through a running
        // server's reloadable registries.
        ServerStartedEvent.BUS.addListener(event -> OriginalCrysteviaLootContract.validate(event.getServer().overworld()));
    }

    /**
     * A 0.25-block cube in the MISC category, so projectiles never count toward monster spawning.
     */
    private static RegistryObject<EntityType<OriginalConstructShot>> shot(String path) {
        return AoaLegacy.ENTITIES.register(path, () -> EntityType.Builder.<OriginalConstructShot>of(OriginalConstructShot::new, MobCategory.MISC)
                .sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(path))));
    }

    /**
     * Static holder only; it is never instantiated.
     */
    private OriginalCrysteviaMobs() { }
}
