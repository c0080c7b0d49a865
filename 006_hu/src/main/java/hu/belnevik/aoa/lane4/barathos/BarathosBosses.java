/*
 * Registers the barathos boss entities, their projectiles, the sounds they use and their attribute
 * sets. register() must run exactly once, before any of the registered objects are read; the
 * attribute listener and sound() resolve the deferred registry objects lazily. A client-side
 * presentation hook is bound separately, and bosses fire it on their first client tick.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class BarathosBosses {
    /**
     * Keyed by sound path, with LinkedHashMap keeping registration order; sound() throws a
     * NullPointerException for a key that was never put here.
     */
    private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new LinkedHashMap<>();
    /**
     * These are package-private and assigned only by register(); BARONESS also serves as the
     * already-registered flag.
     */
    static RegistryObject<EntityType<Baroness>> BARONESS; static RegistryObject<EntityType<HiveKing>>
        HIVE_KING; static RegistryObject<EntityType<HiveWorker>> WORKER;
    static RegistryObject<EntityType<BaronBomb>> BOMB; static RegistryObject<EntityType<BaronessShot>> SHOT;
    /**
     * Volatile so a hook bound on one thread is seen by clientFirstTick; binding again replaces
     * the previous hook rather than throwing.
     */
    private static volatile Consumer<LivingEntity> music;

    public static void bindBossPresentation(Consumer<LivingEntity> hook) {
        music = Objects.requireNonNull(hook);
    }

    static void clientFirstTick(LivingEntity boss) {
        Consumer<LivingEntity> hook = music;
        // With no hook bound, the call is skipped and the boss ticks on as normal.
        if (hook != null) hook.accept(boss);
    }

    private BarathosBosses() {}
    public static void register() {
        // A second call throws, so the entity ids are never registered twice.
        if (BARONESS != null) throw new IllegalStateException("Duplicate Barathos bosses");
        BARONESS = actor("baroness", EntityType.Builder.of(Baroness::new, MobCategory.MONSTER)
            .sized(0.6875F, 2.75F).eyeHeight(1.71875F));
        BOMB = actor("baron_bomb", EntityType.Builder.of(BaronBomb::new, MobCategory.MISC)
            .sized(1.0F, 13F / 16F).eyeHeight(0.25F));
        SHOT = actor("baroness_shot", EntityType.Builder.of(BaronessShot::new, MobCategory.MISC)
            .sized(0.25F, 0.25F));
        HIVE_KING = actor("hive_king", EntityType.Builder.of(HiveKing::new, MobCategory.MONSTER)
            .sized(1.2F, 1.5F));
        WORKER = actor("hive_worker", EntityType.Builder.of(HiveWorker::new, MobCategory.MONSTER)
            .sized(1.0F, 1.8F).eyeHeight(1.1625F));
        for (String sound : List.of("mob.ariel.living", "mob.ariel.hit",
            "mob.ariel.death", "projectile.baroness.shoot", "entity.baron_bomb.spawn",
            "entity.baron_bomb.priming", "music.baroness", "mob.hive_king.living",
            "mob.hive_king.death", "music.hive_king")) SOUNDS.put(sound, AoaSounds.original(sound));
        // The listener calls get() on each type only when the event fires, by which point the
        // deferred registrations have resolved.
        EntityAttributeCreationEvent.BUS.addListener(event -> {
            event.put(BARONESS.get(), Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 2000.0).add(Attributes.FOLLOW_RANGE, 50.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.207)
                .add(Attributes.ARMOR, 0.0).build());
            event.put(HIVE_KING.get(), Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 2500.0).add(Attributes.ATTACK_DAMAGE, 20.0)
                .add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.MOVEMENT_SPEED, 0.2875).build());
            event.put(WORKER.get(), Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0).add(Attributes.ATTACK_DAMAGE, 15.0)
                .add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.MOVEMENT_SPEED, 0.2875).build());
        });
    }
    static <T extends Entity> RegistryObject<EntityType<T>> actor(String id,
        EntityType.Builder<T> builder) {
        // Every actor gets the same tracking range and an update interval of 1, so updates go out
        // every tick. The builder is captured and built only when the registry supplier runs,
        // keyed by the namespaced id.
        return AoaLegacy.ENTITIES.register(id, () -> builder.clientTrackingRange(8).updateInterval(1)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(id))));
    }
    /**
     * Valid only after register() has filled SOUNDS.
     */
    static SoundEvent sound(String key) { return SOUNDS.get(key).get(); }
}
