/*
 * Registers a flying-shot entity type and a stuck-attachment entity type for each stickler kind
 * except LUXON. It also provides factories that pick the right class for a kind. register() fills
 * the two EnumMaps with lazy registry handles. newShot and newAttachment later resolve those
 * handles, so they work only after registration has run and the registry has been populated.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

public final class OriginalSticklerEntities {
   /**
    * Keyed by kind. Holds no LUXON entry, because LUXON is built through its own classes in the
    * factories below.
    */
   public static final Map<OriginalSticklerKind, RegistryObject<EntityType<OriginalSticklerShot>>> SHOTS = new EnumMap<>(OriginalSticklerKind.class);
   public static final Map<OriginalSticklerKind, RegistryObject<EntityType<OriginalSticklerStuck>>> STUCK = new EnumMap<>(OriginalSticklerKind.class);
   private static boolean registered;

   /**
    * Must be called exactly once. A second call throws rather than registering duplicate ids.
    */
   public static synchronized void register() {
      if (registered) {
         throw new IllegalStateException("Additional original Stickler entities registered twice");
      }

      registered = true;

      for(OriginalSticklerKind kind : List.of(OriginalSticklerKind.SELYAN, OriginalSticklerKind.EREBON, OriginalSticklerKind.PLUTON)) {
         // For example, SELYAN gives "cannonball_selyan_stickler" and
         // "cannonball_selyan_stickler_stuck".
         String shotId = "cannonball_" + kind.itemId;
         String stuckId = shotId + "_stuck";
         // Both types use a 0.25 hitbox, tracking range 8 and update interval 20. Entity
         // construction is deferred inside the supplier until the registry builds the type.
         SHOTS.put(kind, AoaLegacy.ENTITIES.register(shotId, () -> EntityType.Builder.of((type, level) -> new OriginalSticklerShot(type, level, kind), MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(20).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(shotId)))));
         STUCK.put(kind, AoaLegacy.ENTITIES.register(stuckId, () -> EntityType.Builder.of((type, level) -> new OriginalSticklerStuck(type, level, kind), MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(20).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(stuckId)))));
      }
   }

   public static OriginalSticklerShot newShot(OriginalSticklerKind kind, Level level, LivingEntity owner, InteractionHand hand) {
      // LUXON is special-cased first because SHOTS has no LUXON entry. For any other kind, the
      // registered type is resolved here at call time.
      return kind == OriginalSticklerKind.LUXON ? new OriginalLuxonSticklerShot(level, owner, hand) : new OriginalSticklerShot(SHOTS.get(kind).get(), level, owner, hand, kind);
   }

   public static OriginalSticklerStuck newAttachment(OriginalSticklerKind kind, Level level, LivingEntity owner, LivingEntity target) {
      // Mirrors newShot for the attachment spawned when a shot hits a living target.
      return kind == OriginalSticklerKind.LUXON ? new OriginalLuxonSticklerStuck(level, owner, target) : new OriginalSticklerStuck(STUCK.get(kind).get(), level, kind, owner, target);
   }

   private OriginalSticklerEntities() {
   }
}
