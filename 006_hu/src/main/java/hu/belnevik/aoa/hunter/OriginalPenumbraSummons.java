/*
 * Holds everything fixed about the penumbra summons: the Kind enum carries each kind's size, stats
 * and resource paths, and register() must run once to register sounds and entity types, add their
 * attributes, and arm a server-start check. That check fails unless an overlay sender is bound,
 * the ghostly_powder item exists and every kind's loot tables are present. Both create() and the
 * type factory build an OriginalOcculent for OCCULENT and a plain OriginalPenumbraSummon for the
 * other kinds. Overlays reach players only through the installed OverlaySender.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.RegistryObject;

public final class OriginalPenumbraSummons {
  @FunctionalInterface
  public interface OverlaySender {
    void send(ServerPlayer player, int frames, int icon);
  }

  /**
   * This stays null until installOverlaySender is called, and every overlay() call throws before
   * then; a later install replaces the earlier one.
   */
  private static OverlaySender overlaySender;

  public static void installOverlaySender(OverlaySender sender) {
    // A null sender is rejected at once rather than failing later at server start.
    overlaySender = Objects.requireNonNull(sender);
  }

  public static void requireOverlaySender() {
    if (overlaySender == null) {
      throw new IllegalStateException(
          "Primary must bind OriginalPenumbraSummons.installOverlaySender(AoaWire::overlay) "
              + "before server start");
    }
  }

  static void overlay(ServerPlayer player, int frames, int icon) {
    requireOverlaySender();
    overlaySender.send(player, frames, icon);
  }

  public enum Kind {
    BASILISK("basilisk", "dustopia", 0.75F, 1.375F, 1.16875F, 119.0, 14.0, 0.2875, 0.1),
    SHIFTER("shifter", "greckon", 0.75F, 1.5625F, 1.46875F, 130.0, 15.0, 0.2875, 0.1),
    APPARITION("apparition", "abyss", 0.5F, 1.5625F, 1.28125F, 82.0, 8.5, 0.25, 0.0),
    HELLSPOT("hellspot", "nether", 0.97F, 1.2F, 1.0200001F, 60.0, 6.0, 0.2875, 0.2),
    ALARMO("alarmo", "voxponds", 0.625F, 1.375F, 1.0F, 74.0, 0.0, 0.2874999940395355, 0.0),
    OCCULENT("occulent", "abyss", 0.6F, 1.5F, 1.2750001F, 98.0, 8.0, 0.2875, 0.1),
    DEVOURER("devourer", "dustopia", 0.875F, 1.1875F, 0.9375F, 135.0, 14.0, 0.2875, 0.15),
    STALKER("stalker", "dustopia", 0.6F, 2.5625F, 2.375F, 138.0, 13.5, 0.3, 0.3);

    public final String id;
    public final String realm;
    /**
     * Width, height and eye height are used only when the entity type is built; health, damage,
     * speed and knockback become its base attributes.
     */
    public final float width;
    public final float height;
    public final float eye;
    public final double health;
    public final double damage;
    public final double speed;
    public final double knockback;

    Kind(
        String id,
        String realm,
        float width,
        float height,
        float eye,
        double health,
        double damage,
        double speed,
        double knockback) {
      this.id = id;
      this.realm = realm;
      this.width = width;
      this.height = height;
      this.eye = eye;
      this.health = health;
      this.damage = damage;
      this.speed = speed;
      this.knockback = knockback;
    }

    public String loot() {
      // For example STALKER gives entities/mobs/dustopia/stalker.
      return "entities/mobs/" + realm + "/" + id;
    }

    public String worldLoot() {
      // ALARMO uses vox_ponds rather than its realm string voxponds; every other kind uses its
      // realm, such as worlds/abyss.
      return "worlds/" + (this == ALARMO ? "vox_ponds" : realm);
    }

    public String texture() {
      return "textures/entities/mobs/" + realm + "/" + id + ".png";
    }

    public int xp() {
      // The result is truncated; ALARMO gives (int)(5 + 74 / 10) = 12.
      return (int) (5.0 + ((health + damage * 2.0) / 10.0));
    }
  }

  /**
   * Filled only by register(), so create() and sound() need it to have run and the registry
   * objects to be resolved.
   */
  public static final Map<Kind, RegistryObject<EntityType<OriginalPenumbraSummon>>> TYPES =
      new EnumMap<>(Kind.class);

  private static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new HashMap<>();

  public static SoundEvent sound(Kind kind, String suffix) {
    // APPARITION sounds come from OriginalImmortallisMobs. Other kinds read the entries that
    // register() stored, which exist only for the suffixes living, hit and death.
    return kind == Kind.APPARITION
        ? OriginalImmortallisMobs.sound("mob.apparition." + suffix)
        : SOUNDS.get("mob." + kind.id + "." + suffix).get();
  }

  public static OriginalPenumbraSummon create(Kind kind, Level level) {
    return kind == Kind.OCCULENT
        ? new OriginalOcculent(TYPES.get(kind).get(), level)
        : new OriginalPenumbraSummon(TYPES.get(kind).get(), level, kind);
  }

  public static void register() {
    // A non-empty map means register() already ran, and a second registration of the same ids is
    // refused.
    if (!TYPES.isEmpty()) {
      throw new IllegalStateException("Penumbra summon dependencies registered twice");
    }
    for (Kind kind : Kind.values()) {
      // APPARITION gets no sound entries here, because sound() sends it elsewhere.
      if (kind != Kind.APPARITION) {
        for (String suffix : List.of("living", "hit", "death")) {
          String key = "mob." + kind.id + "." + suffix;
          SOUNDS.put(key, AoaSounds.original(key));
        }
      }
      TYPES.put(kind, AoaLegacy.ENTITIES.register(kind.id, () -> buildType(kind)));
    }
    // Every kind shares armour 0 and a follow range of 16; only the four per-kind stats differ.
    EntityAttributeCreationEvent.BUS.addListener(event -> TYPES.forEach((kind, type) ->
        event.put(type.get(), Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, kind.health)
            .add(Attributes.ATTACK_DAMAGE, kind.damage)
            .add(Attributes.MOVEMENT_SPEED, kind.speed)
            .add(Attributes.KNOCKBACK_RESISTANCE, kind.knockback)
            .add(Attributes.ARMOR, 0.0)
            .add(Attributes.FOLLOW_RANGE, 16.0)
            .build())));
    ServerStartedEvent.BUS.addListener(event -> {
      requireOverlaySender();
      if (!BuiltInRegistries.ITEM.containsKey(AoaLegacy.id("ghostly_powder"))) {
        throw new IllegalStateException("Missing original Apparition ghostly_powder reward");
      }
      for (Kind kind : Kind.values()) {
        for (String name : List.of(kind.loot(), kind.worldLoot())) {
          // Each kind is checked for both its mob table and its world table, and a table that
          // resolves to LootTable.EMPTY stops the server start.
          var table = event.getServer().reloadableRegistries().getLootTable(
              ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id(name)));
          if (table == LootTable.EMPTY) {
            throw new IllegalStateException("Missing original Penumbra summon loot " + name);
          }
        }
      }
    });
  }

  private static EntityType<OriginalPenumbraSummon> buildType(Kind kind) {
    // This factory mirrors create(), so spawns made by the type and spawns made in code get the
    // same class for each kind.
    EntityType.Builder<OriginalPenumbraSummon> builder = EntityType.Builder.of(
            (type, level) -> kind == Kind.OCCULENT
                ? new OriginalOcculent(type, level)
                : new OriginalPenumbraSummon(type, level, kind), MobCategory.MONSTER)
        .sized(kind.width, kind.height)
        .eyeHeight(kind.eye)
        .clientTrackingRange(8)
        .updateInterval(1);
    if (kind == Kind.HELLSPOT) {
      // HELLSPOT is also marked fire immune at the type level, on top of the entity's own
      // fireImmune override.
      builder.fireImmune();
    }
    return builder.build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(kind.id)));
  }

  private OriginalPenumbraSummons() {}
}
