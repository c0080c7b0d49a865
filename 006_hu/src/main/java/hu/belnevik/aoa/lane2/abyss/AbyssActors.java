/*
 * Registers one monster entity type per Kind, sized and given attributes from that Kind's values,
 * plus three sound handles per Kind. register fills TYPES and SOUNDS once. The attribute listener,
 * the spawn-placement listener, sound and the client renderers all read those maps later, so
 * register must run before any of them. Spawns are gated by difficulty, dimension, a shared
 * factor, block light and the block below.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.hunter.OriginalHunters;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Abyss entity registration, direct-ID sounds, and spawn rules.
 */
public final class AbyssActors {
	/** Size and attribute archetype for each Abyss mob. */
	public enum Kind {
		/**
		 * Values follow the constructor order: id, width, height, eye height, max health, attack
		 * damage, movement speed, knockback resistance.
		 */
		DISTORTER("distorter", 0.6F, 2.125F, 1.675F, 95D, 0D, 0D, 0.1D),
		FIEND("fiend", 0.5625F, 1.5F, 1.375F, 90D, 8.5D, 0.2875D, 0D),
		FLESH_EATER("flesh_eater", 1F, 1.25F, 1.125F, 95D, 9D, 0.2875D, 0D),
		JAWE("jawe", 0.8F, 0.9F, 0.765F, 93D, 11D, 0.28D, 0D),
		SLIMER("slimer", 1.7F, 3.125F, 2.8F, 120D, 11D, 0.28D, 0.7D);
		final String id;
		final float width;
		final float height;
		final float eye;
		final double health;
		final double damage;
		final double speed;
		final double knockback;
		Kind(final String id, final float width, final float height, final float eye, final double health, final double damage, final double speed, final double knockback) {
			this.id = id;
			this.width = width;
			this.height = height;
			this.eye = eye;
			this.health = health;
			this.damage = damage;
			this.speed = speed;
			this.knockback = knockback;
		}
		String loot() { return "entities/mobs/abyss/" + id; }
		/**
		 * Example: FIEND gives 5 + (90 + 8.5 × 2) / 10 = 15.7, which the int cast truncates to 15;
		 * SLIMER gives 5 + 142 / 10 = 19.2, so 19.
		 */
		int experience() { return (int)(5D + (health + damage * 2D) / 10D); }
	}

	static final Map<Kind, RegistryObject<EntityType<AbyssGroundMob>>> TYPES = new EnumMap<>(Kind.class);
	private static final Map<Kind, Map<String, RegistryObject<SoundEvent>>> SOUNDS = new EnumMap<>(Kind.class);
	private AbyssActors() {}

	/** Registers all entities and their attributes and spawn placements. */
	public static void register() {
		// A non-empty TYPES means an earlier call already registered everything, so this one
		// throws.
		if (!TYPES.isEmpty()) throw new IllegalStateException("Abyss actors registered twice");
		for (final Kind kind : Kind.values()) {
			final Identifier id = AoaLegacy.id(kind.id);
			// The factory lambda captures kind, so each registered type builds its AbyssGroundMob
			// with its own Kind.
			final var type = AoaLegacy.ENTITIES.register(kind.id, () -> EntityType.Builder.of((final EntityType<AbyssGroundMob> actualType, final Level level) -> new AbyssGroundMob(actualType, level, kind), MobCategory.MONSTER).sized(kind.width, kind.height).eyeHeight(kind.eye).clientTrackingRange(8).updateInterval(1).build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
			TYPES.put(kind, type);
			final Map<String, RegistryObject<SoundEvent>> kindSounds = new LinkedHashMap<>();
			// Keys are "mob.<id>.<sound>", for example JAWE's hit sound is "mob.jawe.hit".
			for (final String sound : List.of("living", "hit", "death"))
				kindSounds.put(sound, AoaSounds.original("mob." + kind.id + "." + sound));
			// Stored as an unmodifiable copy, so the per-kind map cannot change after
			// registration.
			SOUNDS.put(kind, Map.copyOf(kindSounds));
		}
		// actualType.get() runs only when the event fires, after deferred registration. Armor 0
		// and follow range 16 are the same for every Kind.
		EntityAttributeCreationEvent.BUS.addListener(event -> TYPES.forEach((kind, actualType) -> event.put(actualType.get(), Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, kind.health).add(Attributes.ATTACK_DAMAGE, kind.damage).add(Attributes.KNOCKBACK_RESISTANCE, kind.knockback).add(Attributes.MOVEMENT_SPEED, kind.speed).add(Attributes.ARMOR, 0D).add(Attributes.FOLLOW_RANGE, 16D).build())));
		// A spawn passes only if: difficulty is not peaceful; the level is the abyss dimension; a
		// random double is at most SPAWN_FACTOR; block light is at most a random 0 to 7, so light
		// 0 always passes and 8 or more never does; and the block below is a valid spawn. REPLACE
		// overrides any existing placement.
		SpawnPlacementRegisterEvent.BUS.addListener(event -> TYPES.forEach((kind, actualType) -> event.register(actualType.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, accessor, reason, position, random) -> accessor.getDifficulty() != Difficulty.PEACEFUL && accessor.getLevel().dimension().identifier().equals(AoaLegacy.id("abyss")) && random.nextDouble() <= OriginalHunters.SPAWN_FACTOR.get() && accessor.getBrightness(LightLayer.BLOCK, position) <= random.nextInt(8) && accessor.getBlockState(position.below()).isValidSpawn(accessor, position.below(), type), SpawnPlacementRegisterEvent.Operation.REPLACE)));
	}

	/**
	 * Throws NullPointerException if register has not run or the name is not living, hit or death.
	 */
	static SoundEvent sound(final Kind kind, final String name) { return SOUNDS.get(kind).get(name).get(); }
}
