/*
 * Holds the registry entries for the Luxon stickler's shot and stuck entity types and its firing
 * sound. register must run exactly once, before SHOT, STUCK or firingSound are used. The shot and
 * stuck constructors read SHOT and STUCK.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.RegistryObject;

public final class OriginalLuxonSticklerEntities {
    public static RegistryObject<EntityType<OriginalLuxonSticklerShot>> SHOT;
    public static RegistryObject<EntityType<OriginalLuxonSticklerStuck>> STUCK;
    private static RegistryObject<SoundEvent> fireSound;
    private static boolean registered;
    /**
     * A second call throws instead of registering the same names again. Both entity types are 0.25
     * by 0.25 blocks, tracked within 8 chunks and updated every 20 ticks. The firing sound reuses
     * the carrot cannon's fire sound.
     */
    public static synchronized void register() { if (registered) throw new IllegalStateException("Luxon Stickler entities registered twice"); registered = true; String shot = "cannonball_luxon_stickler"; String stuck = "cannonball_luxon_stickler_stuck"; SHOT = AoaLegacy.ENTITIES.register(shot, () -> EntityType.Builder.of(OriginalLuxonSticklerShot::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(20).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(shot)))); STUCK = AoaLegacy.ENTITIES.register(stuck, () -> EntityType.Builder.of(OriginalLuxonSticklerStuck::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(20).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(stuck)))); fireSound = AoaSounds.original("item.gun.carrot_cannon.fire"); }
    /**
     * Throws until register has set fireSound.
     */
    public static SoundEvent firingSound() { if (fireSound == null) throw new IllegalStateException("Register Luxon Stickler common dependencies before use"); return fireSound.get(); }
    private OriginalLuxonSticklerEntities() {}
}
