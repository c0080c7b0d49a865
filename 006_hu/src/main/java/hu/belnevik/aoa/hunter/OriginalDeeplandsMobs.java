/*
 * Registers the Deeplands mob types, their sounds, attributes and spawn rules, and gives the rest
 * of the code factories and lookups for them. `register()` must run exactly once, before any
 * getter or factory is used, because `TYPES` and `SOUNDS` are only filled there. The entity,
 * attribute and spawn-placement registrations all take per-kind size, stats and sound prefixes
 * from the `Kind` table. The factories and the trap and stone spawn helpers build mobs from those
 * registered types.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.RegistryObject;

public final class OriginalDeeplandsMobs {
    /**
     * Filled once per `Kind` by `register()`; values are typed as `Mob` supertypes, so callers
     * cast back to the concrete entity class.
     */
    public static final Map<Kind, RegistryObject<EntityType<? extends Mob>>> TYPES = new EnumMap<>(Kind.class);
    /**
     * Keyed by sound prefix plus suffix, so kinds that share a prefix share one registered event.
     */
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new HashMap<>();
    public static RegistryObject<SoundEvent> KROR_MUSIC, HEAVY_STEP;
    /**
     * Guards against a second `register()`, which would register every entry again.
     */
    private static boolean installed;

    public static EntityType<OriginalShik> shikType() {
        return (EntityType<OriginalShik>) TYPES.get(Kind.SHIK).get();
    }

    /**
     * Builds the key from the kind's prefix, so `ROCK_CRAWLER` with "hit" reads
     * "mob.cave_bug.hit"; a kind with no prefix, such as `DWELLER`, yields null.
     */
    public static SoundEvent sound(Kind kind, String name) {
        // Kror has no separate hit sound and reuses its living sound
        if (kind == Kind.KROR && name.equals("hit")) name = "living";
        return kind.sound == null ? null : SOUNDS.get(kind.sound + "." + name).get();
    }

    /**
     * Matches by registry id rather than block instance.
     */
    public static boolean isDeeplandsStone(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(AoaLegacy.id("deeplands_stone"));
    }

    /**
     * The cast holds because `register()` builds `KROR` with an `OriginalKror` factory.
     */
    public static OriginalKror newKror(Level level) {
        return new OriginalKror((EntityType<OriginalKror>) TYPES.get(Kind.KROR).get(), level);
    }

    public static OriginalDeeplandsMob newArocknid(Level level) {
        return new OriginalDeeplandsMob((EntityType<OriginalDeeplandsMob>) TYPES.get(Kind.AROCKNID).get(), level, Kind.AROCKNID);
    }

    public static OriginalDeeplandsMob newNipper(Level level) {
        return new OriginalDeeplandsMob((EntityType<OriginalDeeplandsMob>) TYPES.get(Kind.NIPPER).get(), level, Kind.NIPPER);
    }

    public static OriginalDeeplandsMob newRockCrawler(Level level) {
        return new OriginalDeeplandsMob((EntityType<OriginalDeeplandsMob>) TYPES.get(Kind.ROCK_CRAWLER).get(), level, Kind.ROCK_CRAWLER);
    }

    /**
     * Centres the mob on the block's x and z; position (10, 64, -3) becomes (10.5, 64, -2.5).
     * Returns whether the level accepted the entity.
     */
    public static boolean spawnNipperFromTrap(ServerLevel level, BlockPos position) {
        OriginalDeeplandsMob nipper = newNipper(level);
        nipper.setPos(position.getX() + 0.5, position.getY(), position.getZ() + 0.5); nipper.setYRot(0f); nipper.setXRot(0f);
        return level.addFreshEntity(nipper);
    }

    public static OriginalShik newShik(Level level) { return new OriginalShik(shikType(), level); }
    /**
     * Like the nipper trap spawn, but 0.1 above the block's base and without resetting rotation.
     */
    public static boolean spawnShikFromStone(ServerLevel level, BlockPos position) {
        OriginalShik shik = newShik(level);
        shik.setPos(position.getX() + 0.5f, position.getY() + 0.1f, position.getZ() + 0.5f);
        return level.addFreshEntity(shik);
    }

    /**
     * Registers sounds before entity types, then adds the attribute, spawn and server-start
     * listeners that run later on their buses.
     */
    public static void register() {
        if (installed) throw new IllegalStateException("Deeplands mobs registered twice");
        installed = true;
        // Runs before any attribute listener is added, since `KROR`'s health of 2200 is above
        // vanilla's 1024 max-health range.
        OriginalBossAttributes.requireMaxHealthRange();
        KROR_MUSIC = OriginalHunters.SOUNDS.register("music.kror", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("music.kror")));
        HEAVY_STEP = OriginalHunters.SOUNDS.register("entity.generic.heavy_step", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("entity.generic.heavy_step")));
        for (Kind kind : Kind.values()) {
            // `SHIK` gets only hit and death, `KROR` living and death, and the rest all three. The
            // `containsKey` check stops "mob.cave_bug", shared by three kinds, from being
            // registered three times.
            if (kind.sound != null) for (String suffix : kind == Kind.SHIK ? List.of("hit", "death") : kind == Kind.KROR ? List.of("living", "death") : List.of("living", "hit", "death")) {
                String key = kind.sound + "." + suffix;
                if (!SOUNDS.containsKey(key)) SOUNDS.put(key, OriginalHunters.SOUNDS.register(key,
                        () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id(key))));
            }
            // `SHIK` uses its own constructor; every other kind goes through one lambda that
            // builds an `OriginalKror` for `KROR` and otherwise an `OriginalDeeplandsMob` tagged
            // with the kind.
            if (kind == Kind.SHIK) TYPES.put(kind, AoaLegacy.ENTITIES.register(kind.id, () ->
                    EntityType.Builder.of(OriginalShik::new, kind.category).sized(kind.width, kind.height).eyeHeight(kind.eye).clientTrackingRange(8).updateInterval(1)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(kind.id)))));
            else TYPES.put(kind, AoaLegacy.ENTITIES.register(kind.id, () ->
                    EntityType.Builder.<Mob>of((type, level) -> kind == Kind.KROR
                            ? new OriginalKror((EntityType) type, level)
                            : new OriginalDeeplandsMob((EntityType) type, level, kind), kind.category)
                            .sized(kind.width, kind.height).eyeHeight(kind.eye).clientTrackingRange(8).updateInterval(1)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(kind.id)))));
        }
        EntityAttributeCreationEvent.BUS.addListener(event -> TYPES.forEach((kind, type) -> {
            // `SHIK` starts from animal attributes and gets no attack damage or follow range.
            // Monsters add damage from the table and a follow range of 16.
            AttributeSupplier.Builder builder = kind == Kind.SHIK ? Animal.createAnimalAttributes() : Monster.createMonsterAttributes();
            builder.add(Attributes.MAX_HEALTH, kind.health).add(Attributes.MOVEMENT_SPEED, kind.speed)
                    .add(Attributes.ARMOR, kind.armor).add(Attributes.KNOCKBACK_RESISTANCE, kind.knockback);
            if (kind != Kind.SHIK) builder.add(Attributes.ATTACK_DAMAGE, kind.damage).add(Attributes.FOLLOW_RANGE, 16d);
            event.put(type.get(), builder.build());
        }));
        // Nipper and Kror may spawn at any height, the others only below y 120
        SpawnPlacementRegisterEvent.BUS.addListener(event -> TYPES.values().forEach(type ->
                event.register(type.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (entity, level, reason, pos, random) -> type.get() == TYPES.get(Kind.NIPPER).get()
                                || type.get() == TYPES.get(Kind.KROR).get() || pos.getY() < 120, SpawnPlacementRegisterEvent.Operation.REPLACE)));
        // Once the server has started, hands the overworld to the loot contract check.
        ServerStartedEvent.BUS.addListener(event -> OriginalDeeplandsLootContract.validate(event.getServer().overworld()));
    }

    /**
     * Constructor order is id, width, height, eye height, health, damage, speed, knockback, armor,
     * weight, category, sound prefix, loot path. For example, `ROCK_CRAWLER` is 0.875 wide, has 70
     * health and 7 damage, and spawns with weight 20.
     */
    public enum Kind {
        ROCK_CRAWLER("rock_crawler", .875f, 1.9375f, 1.6875f, 70, 7, .29, .1, 0, 20, MobCategory.MONSTER, "mob.cave_bug", "entities/mobs/deeplands/rock_crawler"),
        KROR("kror", 2.2f, 4, 3.5625f, 2200, 60, .2875, 1, 0, 0, MobCategory.MONSTER, "mob.kror", "entities/bosses/kror"),
        AROCKNID("arocknid", 1.7f, 1.3125f, .59375f, 75, 8, .295, .8, 2, 0, MobCategory.MONSTER, "mob.cave_bug", "entities/mobs/deeplands/arocknid"),
        NIPPER("nipper", .4375f, .4f, .34f, 45, 8, .29, 0, 0, 0, MobCategory.MONSTER, "mob.nipper", "entities/mobs/deeplands/nipper"),
        SHIK("shik", .375f, .4375f, .34375f, 5, 0, .2, 0, 4, 5, MobCategory.AMBIENT, "entity.shik", "entities/passive/shik"),
        DOUBLER("doubler", 1.3f, 2.25f, 2, 70, 8, .2875, .1, 0, 1, MobCategory.MONSTER, "mob.doubler", "entities/mobs/deeplands/doubler"),
        /**
         * A null sound prefix means no sounds are registered and `sound()` returns null.
         */
        DWELLER("dweller", .625f, 2.4f, 2.125f, 50, 6.5, .3, 0, 0, 20, MobCategory.MONSTER, null, "entities/mobs/deeplands/dweller"),
        CAVE_CREEP("cave_creep", 1, 1.5f, 1.2750001f, 65, 7.5, .295, .6, 0, 20, MobCategory.MONSTER, "mob.cave_creep", "entities/mobs/deeplands/cave_creep"),
        ROCKBITER("rockbiter", 1, 1.125f, .96875f, 60, 7, .2875, .2f, 1.5, 20, MobCategory.MONSTER, "mob.rockbiter", "entities/mobs/deeplands/rockbiter"),
        ROCK_CRITTER("rock_critter", .875f, 1.21875f, .8125f, 75, 7, .2875, .1, 0, 20, MobCategory.MONSTER, "mob.cave_bug", "entities/mobs/deeplands/rock_critter");
        public final String id, sound, loot; public final float width, height, eye; public final double health, damage, speed, knockback, armor; public final int weight; public final MobCategory category;
        Kind(String id,float width,float height,float eye,double health,double damage,double speed,double knockback,double armor,int weight,MobCategory category,String sound,String loot){this.id=id;this.width=width;this.height=height;this.eye=eye;this.health=health;this.damage=damage;this.speed=speed;this.knockback=knockback;this.armor=armor;this.weight=weight;this.category=category;this.sound=sound;this.loot=loot;}
        /**
         * For `SHIK` the cast binds to health first, so 5 becomes 0 after the division by 25.
         * Others truncate 5 + (health + armor*1.75 + damage*2)/10. `ROCK_CRAWLER`: 5 + 84/10 =
         * 13.4, giving 13. `KROR`: 5 + 2320/10, giving 237.
         */
        public int vanillaXp(){return this==SHIK?(int)health/25:(int)(5+(health+armor*1.75+damage*2)/10);}
        /**
         * `KROR` uses a boss path; others follow the pattern
         * "textures/entities/mobs/deeplands/nipper.png".
         */
        public String texture(){if(this==KROR)return "textures/entities/boss/kror/kror.png";return "textures/"+(this==SHIK?"entities/passive/":"entities/mobs/deeplands/")+id+".png";}
    }

    private OriginalDeeplandsMobs() {}
}
