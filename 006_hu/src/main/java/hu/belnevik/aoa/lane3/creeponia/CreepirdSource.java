/*
 * Registers the Creepird mob with its three sounds, its entity type, its attributes and its spawn
 * placement, and hands callers the registered type and sounds. The static fields are filled only
 * by register(), so type() and sound() work only after it has run. The two event listeners call
 * type() when their events fire, so they rely on the entity registration having completed by then.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.lane3.Lane3TerrainBlocks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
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

public final class CreepirdSource {
   /**
    * Keyed by the short names "living", "hit" and "death". A name that was never put here makes
    * get return null, and the following get() then throws a NullPointerException.
    */
   private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new LinkedHashMap<>();
   /**
    * Null until register() runs, so calling type() before that throws a NullPointerException.
    */
   private static RegistryObject<EntityType<Creepird>> type;

   private CreepirdSource() {
   }

   public static EntityType<Creepird> type() {
      return type.get();
   }

   static SoundEvent sound(String name) {
      return SOUNDS.get(name).get();
   }

   public static void register() {
      Lane3TerrainBlocks.registerMaterial("creeponia_tokens");
      for (String name : List.of("living", "hit", "death"))
         SOUNDS.put(name, AoaSounds.original("mob.creepird." + name));
      type = AoaLegacy.ENTITIES.register("creepird",
            () -> EntityType.Builder.of(Creepird::new, MobCategory.MONSTER).sized(0.5F, 0.6875F).eyeHeight(0.46875F)
                  .clientTrackingRange(8).updateInterval(1).build(
                        ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("creepird"))));
      EntityAttributeCreationEvent.BUS.addListener(event -> event.put(type(),
            Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 40.0)
                  .add(Attributes.ATTACK_DAMAGE, 4.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                  .add(Attributes.FOLLOW_RANGE, 36.0)
                  .add(Attributes.KNOCKBACK_RESISTANCE, 0.0).add(Attributes.ARMOR, 0.0).build()));
      // REPLACE overrides any placement already registered for this type. The predicate ignores
      // the reason and accepts only positions whose Y is above 50, so Y 51 can spawn and Y 50
      // cannot.
      SpawnPlacementRegisterEvent.BUS.addListener(event -> event.register(type(),
            SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, accessor, reason, pos,
                  source) -> pos.getY() > 50, SpawnPlacementRegisterEvent.Operation.REPLACE));
   }
}
