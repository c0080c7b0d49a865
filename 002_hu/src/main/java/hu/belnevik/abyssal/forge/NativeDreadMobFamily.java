/*
 * Registers the dread fragment and chunk items, one entity type per NativeDreadFamilyRules.Kind,
 * the dread slug entity type, six sound events and a damage-type key. All of these go through
 * deferred registers. The lookups type() and sound() resolve RegistryObjects, so they only work
 * once the matching registries have been filled. register() must run exactly once during mod
 * construction. It attaches the sound register to the mod bus and adds listeners that give every
 * Kind its attributes and a ground spawn placement.
 */
package hu.belnevik.abyssal.forge;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class NativeDreadMobFamily {
    public static final RegistryObject<Item> FRAGMENT = NativeAbyssalPort.ITEMS.register("dreadfragment",
            () -> new Item(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("dreadfragment"))));
    public static final RegistryObject<Item> CHUNK = NativeAbyssalPort.ITEMS.register("dreadchunk",
            () -> new Item(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("dreadchunk"))));

    /**
     * Built during class initialization, so the entity entries are added to
     * NativeAbyssalPort.ENTITY_TYPES as soon as any static member of this class is first touched.
     */
    public static final Map<NativeDreadFamilyRules.Kind, RegistryObject<EntityType<NativeDreadFamilyMob>>> MOBS = createMobs();

    private static Map<NativeDreadFamilyRules.Kind, RegistryObject<EntityType<NativeDreadFamilyMob>>> createMobs() {
        EnumMap<NativeDreadFamilyRules.Kind, RegistryObject<EntityType<NativeDreadFamilyMob>>> values = new EnumMap<>(NativeDreadFamilyRules.Kind.class);
        for (NativeDreadFamilyRules.Kind kind : NativeDreadFamilyRules.Kind.values()) {
            // Each supplier captures its own kind, so the factory passes that kind into every
            // NativeDreadFamilyMob it builds. The hitbox comes from kind.width and kind.height,
            // and every Kind is fire immune with tracking range 5 and update interval 3.
            values.put(kind, NativeAbyssalPort.ENTITY_TYPES.register(kind.id, () -> EntityType.Builder
                    .<NativeDreadFamilyMob>of((type, level) -> new NativeDreadFamilyMob(type, level, kind),
                            MobCategory.MONSTER)
                    .sized(kind.width, kind.height).fireImmune().clientTrackingRange(5).updateInterval(3)
                    .build(NativeAbyssalPort.ENTITY_TYPES.key(kind.id))));
        }
        return Collections.unmodifiableMap(values);
    }

    /**
     * The slug is a separate MISC-category type with a 0.25 by 0.25 box and no loot table; it is
     * not keyed by Kind.
     */
    public static final RegistryObject<EntityType<NativeDreadSlug>> SLUG = NativeAbyssalPort.ENTITY_TYPES.register("dreadslug",
            () -> EntityType.Builder.<NativeDreadSlug>of(NativeDreadSlug::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10).noLootTable()
                    .build(NativeAbyssalPort.ENTITY_TYPES.key("dreadslug")));

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "abyssalcraft");
    /**
     * Must stay below SOUNDS because static initializers run in text order; otherwise createSounds
     * would read a null SOUNDS and fail with a NullPointerException.
     */
    private static final Map<String, RegistryObject<SoundEvent>> SOUND_EVENTS = createSounds();

    private static Map<String, RegistryObject<SoundEvent>> createSounds() {
        LinkedHashMap<String, RegistryObject<SoundEvent>> result = new LinkedHashMap<>();
        for (String name : List.of("golem.idle", "golem.hit", "golem.death",
                "dreadspawn.idle", "dreadspawn.hit", "dreadspawn.death")) {
            // The registry path and the event's location share the name, so "golem.hit" becomes
            // abyssalcraft:golem.hit.
            result.put(name, SOUNDS.register(name,
                    () -> SoundEvent.createVariableRangeEvent(Identifier.parse("abyssalcraft:" + name))));
        }
        return Map.copyOf(result);
    }

    public static final ResourceKey<DamageType> SLUG_ABSOLUTE = ResourceKey.create(Registries.DAMAGE_TYPE,
            Identifier.parse("abyssalcraft:dread_slug_absolute"));

    private static boolean registered;

    /**
     * Every Kind has an entry, so the map lookup only misses for null; RegistryObject.get() still
     * needs the entity registry to have been populated.
     */
    public static EntityType<NativeDreadFamilyMob> type(NativeDreadFamilyRules.Kind kind) {
        return MOBS.get(kind).get();
    }

    /**
     * Any name outside the six registered ones maps to null and throws a NullPointerException
     * here.
     */
    public static SoundEvent sound(String name) {
        return SOUND_EVENTS.get(name).get();
    }

    /**
     * The flag, checked under the class lock, makes a second call throw instead of attaching
     * SOUNDS twice and doubling both listeners.
     */
    public static synchronized void register(FMLJavaModLoadingContext context) {
        if (registered) {
            throw new IllegalStateException("Dread mob family registered twice");
        }
        registered = true;
        SOUNDS.register(context.getModBusGroup());
        EntityAttributeCreationEvent.BUS.addListener((EntityAttributeCreationEvent event) -> {
            for (NativeDreadFamilyRules.Kind kind : NativeDreadFamilyRules.Kind.values()) {
                // Runs for every Kind, and each type gets a freshly built attribute set from
                // NativeDreadFamilyMob.attributes(kind).
                event.put(type(kind), NativeDreadFamilyMob.attributes(kind).build());
            }
        });
        SpawnPlacementRegisterEvent.BUS.addListener((SpawnPlacementRegisterEvent event) -> {
            for (NativeDreadFamilyRules.Kind kind : NativeDreadFamilyRules.Kind.values()) {
                // REPLACE overwrites any placement already set for these types. Spawns sit on the
                // ground at the motion-blocking-no-leaves heightmap and must pass the standard
                // monster spawn check.
                event.register(type(kind), SpawnPlacementTypes.ON_GROUND,
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules,
                        SpawnPlacementRegisterEvent.Operation.REPLACE);
            }
        });
    }

    private NativeDreadMobFamily() {
    }
}
