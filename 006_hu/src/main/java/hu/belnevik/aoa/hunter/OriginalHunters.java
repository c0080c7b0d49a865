/*
 * Registers the original Hunter mobs and builds their config, driven by the Kind table, which
 * holds each mob's size, stats, event tag and render scale. The static initializer builds the
 * config spec when the class loads. register() must then run once to queue the sounds, the three
 * projectile types, a fallback item and one entity type per kind. It also adds listeners that set
 * attributes and skill XP when Forge creates attributes, and that check loot tables once the
 * server has started. sound() reads SOUND_IDS, which register() fills, and both build paths
 * through soundPath so that lookups match registrations.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoASkillTriggers;
import hu.belnevik.aoa.AoaLegacy;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Original Hunter module: mob kinds, sounds, config and registration. */
@SuppressWarnings("deprecation")
public final class OriginalHunters {
	/**
	 * One constant per mob; the behaviour groups below are decided by enum identity rather than by
	 * stored fields.
	 */
	public enum Kind {
		RAMMERHEAD("rammerhead", 1.5F, 1.875F, 1.6F, 40, 6.0, 0.329, 1.0, 10.8F, 75, Event.NONE, 2.0F),
		SCRUBBY("scrubby", 0.6875F, 1.125F, 0.9F, 35, 4.5, 0.4, 0.0, 7.6F, 60, Event.FULL_MOON, 1.0F),
		URKA("urka", 1.2F, 1.5F, 1.2750001F, 30, 5.5, 0.2875, 0.4, 8.8F, 70, Event.NONE, 1.0F),
		VERTEBRON("vertebron", 0.6F, 2.1875F, 1.9375F, 45, 5.0, 0.2875, 0.0, 9.5F, 100, Event.LUNAR_INVASION, 1.0F),
		ROLOSCOPE("roloscope", 1.2F, 1.0625F, 0.85F, 40, 5.0, 0.2875, 0.0, 9.0F, 100, Event.LUNAR_INVASION, 1.0F),
		TERRESTRIAL("terrestrial", 1.2F, 2.357F, 2.25F, 65, 6.0, 0.2875, 0.2, 13.4F, 2, Event.LUNAR_INVASION, 1.0F),
		WALKER("walker", 0.6F, 1.9375F, 1.75F, 45, 3.5, 0.25, 0.0, 6.6F, 70, Event.LUNAR_INVASION, 1.0F),
		ANEMIA("anemia", 2.25F, 3.0F, 2.0625F, 70, 10.0, 0.1, 0.5, 23.1F, 35, Event.BLOOD_HUNT, 3.0F),
		MODULO("modulo", 1.0F, 1.2F, 1.0200001F, 45, 4.5, 0.1, 0.0, 11.9F, 100, Event.LUNAR_INVASION, 1.0F),
		VOID_WALKER("void_walker", 1.0F, 1.125F, 0.75F, 30, 4.0, 0.2875, 0.0, 6.4F, 65, Event.NONE, 1.0F),
		DARK_BEAST("dark_beast", 1.15F, 2.53125F, 2.21875F, 65, 5.0, 0.3, 0.5, 11.2F, 60, Event.FULL_MOON, 1.5F),
		NIGHT_WATCHER("night_watcher", 0.6F, 2.7F, 2.5625F, 45, 5.0, 0.295, 0.3, 9.5F, 60, Event.FULL_MOON, 1.0F),
		BLOODMIST("bloodmist", 0.8F, 1.2F, 0.55F, 40, 5.0, 0.26, 0.0, 9.0F, 60, Event.BLOOD_HUNT, 1.0F),
		IRKLING("irkling", 0.8F, 1.6875F, 1.32F, 40, 5.5, 0.31, 0.0, 9.9F, 100, Event.FULL_MOON, 1.0F),
		SKELLOX("skellox", 1.0F, 2.25F, 2.0F, 45, 4.0, 0.3, 0.4, 7.6F, 60, Event.FULL_MOON, 1.0F),
		LINGER("linger", 1.2F, 1.0625F, 0.90625F, 40, 6.0, 0.207, 0.0, 10.8F, 60, Event.BLOOD_HUNT, 1.0F),
		HOST("host", 2.1875F, 2.0625F, 1.7531251F, 120, 0.0, 0.23, 0.0, 19.0F, 40, Event.CREEP_DAY, 2.5F);

		public final String id;
		public final float width;
		public final float height;
		public final float eye;
		public final double health;
		public final double damage;
		public final double speed;
		public final double knockback;
		public final float hunterXp;
		public final int weight;
		public final Event event;
		public final float renderScale;

		Kind(String id, float width, float height, float eye, double health, double damage, double speed,
			 double knockback, float hunterXp, int weight, Event event, float renderScale) {
			this.id = id;
			this.width = width;
			this.height = height;
			this.eye = eye;
			this.health = health;
			this.damage = damage;
			this.speed = speed;
			this.knockback = knockback;
			this.hunterXp = hunterXp;
			this.weight = weight;
			this.event = event;
			this.renderScale = renderScale;
		}

		/**
		 * The surfaceMelee, lunarMelee and flying sets do not overlap, so the entity factory in
		 * register picks exactly one subclass for each kind.
		 */
		public boolean surfaceMelee() {
			return this == Kind.RAMMERHEAD || this == Kind.SCRUBBY || this == Kind.URKA;
		}

		public boolean daylight() {
			return this == Kind.HOST || this == Kind.RAMMERHEAD || this == Kind.URKA;
		}

		public boolean lunarMelee() {
			return this == Kind.ROLOSCOPE || this == Kind.TERRESTRIAL || this == Kind.WALKER
				|| this == Kind.VERTEBRON;
		}

		/**
		 * TERRESTRIAL is the only kind allowed a minimum group of 0; every other kind needs at
		 * least 1.
		 */
		public int minSpawnGroup() {
			return this == Kind.TERRESTRIAL ? 0 : 1;
		}

		public double armor() {
			return this == Kind.MODULO ? 4.0 : 0.0;
		}

		public boolean flying() {
			return this == Kind.ANEMIA || this == Kind.MODULO;
		}

		/**
		 * Adds health, 1.75 × armor and 2 × damage, then returns 5 plus a tenth of that sum,
		 * truncated. RAMMERHEAD gives 40 + 0 + 12 = 52, so 5 + 5.2 = 10.2, which becomes 10.
		 * MODULO gives 45 + 7 + 9 = 61, which becomes 11.
		 */
		public int vanillaXp() {
			final double difficulty = this.health + this.armor() * 1.75 + this.damage * 2.0;
			return (int) (5.0 + difficulty / 10.0);
		}

		/**
		 * This is a relative path; URKA gives "entities/mobs/overworld/urka".
		 */
		public String loot() {
			return "entities/mobs/overworld/" + this.id;
		}
	}

	public enum Event {NONE, FULL_MOON, BLOOD_HUNT, CREEP_DAY, LUNAR_INVASION}

	/**
	 * Filled in enum order by register(). Whether it is empty is also the check that stops a
	 * second registration, and the client iterates it to attach renderers.
	 */
	public static final Map<Kind, RegistryObject<EntityType<OriginalHunterMob>>> TYPES =
		new EnumMap<>(Kind.class);
	public static final DeferredRegister<SoundEvent> SOUNDS =
		DeferredRegister.create(Registries.SOUND_EVENT, "aoa3");
	/**
	 * Keyed by the aliased path, so kinds whose sound types are aliased share one registered
	 * event.
	 */
	private static final Map<String, RegistryObject<SoundEvent>> SOUND_IDS = new HashMap<>();
	public static final ForgeConfigSpec CONFIG;
	public static final ForgeConfigSpec.BooleanValue HARDCORE;
	public static final ForgeConfigSpec.BooleanValue EVENTS;
	public static final ForgeConfigSpec.BooleanValue FULL_MOON;
	public static final ForgeConfigSpec.DoubleValue SPAWN_FACTOR;
	public static final ForgeConfigSpec.IntValue BIG_DAY;
	public static final ForgeConfigSpec.IntValue CREEP_DAY;
	public static final ForgeConfigSpec.IntValue DEATH_DAY;
	public static final ForgeConfigSpec.IntValue SOUL_SCURRY;
	public static final ForgeConfigSpec.IntValue BLOOD_HUNT;
	public static final ForgeConfigSpec.IntValue LUNAR_INVASION;
	public static final RegistryObject<SoundEvent> LINGER_SHOOT =
		SOUNDS.register("projectile.linger.shoot",
			() -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("projectile.linger.shoot")));
	public static RegistryObject<SoundEvent> VERY_HEAVY_STEP;
	public static RegistryObject<EntityType<OriginalBloodball>> BLOODBALL;
	public static RegistryObject<EntityType<OriginalFlyingShot>> ANEMIA_BOMB;
	public static RegistryObject<EntityType<OriginalFlyingShot>> MODULO_SHOT;
	public static final RegistryObject<SoundEvent> ILLUSION_SMG_FIRE =
		SOUNDS.register("item.gun.illusion_smg.fire",
			() -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("item.gun.illusion_smg.fire")));
	/**
	 * Works only after register() has added the path; the same alias rules map a type to its
	 * stored entry, so asking for NIGHT_WATCHER "death" returns the "hit" event.
	 */
	public static SoundEvent sound(Kind kind, String type) {
		final String path = soundPath(kind, type);

		return SOUND_IDS.get(path).get();
	}
	/** Some kinds reuse another sound: death falls back to hit, and the Host's hit to living. */
	private static String soundPath(Kind kind, String type) {
		// For example, SCRUBBY with "death" gives "mob.scrubby.hit", HOST with "hit" gives
		// "mob.host.living", and URKA with "hit" stays "mob.urka.hit".
		return "mob." + kind.id + "."
			+ ((kind == Kind.NIGHT_WATCHER || kind == Kind.SCRUBBY) && type.equals("death") ? "hit"
			: kind == Kind.HOST && type.equals("hit") ? "living" : type);
	}

	static {
		// Runs when the class loads, so every config value exists before register() or any caller
		// reads it.
		final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		HARDCORE = builder.define("hardcoreMode", false);
		// The default is 0.30, and values outside 0.0 to 1.0 are rejected by the range.
		SPAWN_FACTOR =
			builder.defineInRange("mobSpawnFrequencyModifier", 0.30, 0.0, 1.0);
		// Every value defined until pop() is nested under the "overworldEvents" section.
		builder.push("overworldEvents");
		EVENTS = builder.define("enabled", true);
		FULL_MOON = builder.define("fullMoonEnabled", true);
		BIG_DAY = builder.defineInRange("bigDayChance", 50, 0, 1_000_000);
		CREEP_DAY = builder.defineInRange("creepDayChance", 45, 0, 1_000_000);
		DEATH_DAY = builder.defineInRange("deathDayChance", 37, 0, 1_000_000);
		SOUL_SCURRY = builder.defineInRange("soulScurryChance", 59, 0, 1_000_000);
		BLOOD_HUNT = builder.defineInRange("bloodHuntChance", 31, 0, 1_000_000);
		LUNAR_INVASION = builder.defineInRange("lunarInvasionChance", 26, 0, 1_000_000);
		builder.pop();
		// Built only after pop(), so the spec contains both the top-level values and the nested
		// section.
		CONFIG = builder.build();
	}

	/**
	 * Bomb and shot types share this 0.25 × 0.25 miscellaneous hitbox with tracking range 8 and an
	 * update every tick, the same settings as the bloodball below.
	 */
	private static RegistryObject<EntityType<OriginalFlyingShot>> flyingShot(String id) {
		return AoaLegacy.ENTITIES.register(id,
			() -> EntityType.Builder
				.of(OriginalFlyingShot::new, MobCategory.MISC)
				.sized(0.25F, 0.25F)
				.clientTrackingRange(8)
				.updateInterval(1)
				.build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(id))));
	}

	public static void register() {
		// TYPES only becomes non-empty inside this method, so a second call is refused before
		// anything is queued twice.
		if (!TYPES.isEmpty()) throw new IllegalStateException("Original Hunter module registered twice");
		OriginalFlyingRules.register();
		VERY_HEAVY_STEP =
			SOUNDS.register("entity.generic.very_heavy_step",
				() -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("entity.generic.very_heavy_step")));
		ANEMIA_BOMB = flyingShot("anemia_bomb");
		MODULO_SHOT = flyingShot("modulo_shot");
		BLOODBALL = AoaLegacy.ENTITIES.register("bloodball", () -> EntityType.Builder
			.of(OriginalBloodball::new, MobCategory.MISC)
			.sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("bloodball"))));
		// The item is added only if no other code has already put "void_scales" into the shared
		// catalog, which avoids registering the same id twice.
		if (!AoaLegacy.CATALOG.containsKey("void_scales")) AoaLegacy.CATALOG.put("void_scales",
			AoaLegacy.ITEMS.register("void_scales", () -> new Item(new Item.Properties()
				.setId(ResourceKey.create(Registries.ITEM, AoaLegacy.id("void_scales"))))));
		for (Kind kind : Kind.values()) {
			// HOST alone also needs a "drop" sound.
			final List<String> sounds = kind == Kind.HOST
				? List.of("living", "hit", "death", "drop") : List.of("living", "hit", "death");
			for (String sound : sounds) {
				final String path = soundPath(kind, sound);

				// Aliasing can map two types to one path. HOST "hit" and "living" both give
				// "mob.host.living", so the check registers that event only once.
				if (!SOUND_IDS.containsKey(path))
					SOUND_IDS.put(path, SOUNDS.register(path,
						() -> SoundEvent.createVariableRangeEvent(AoaLegacy.id(path))));
			}
			// The supplier runs later, when Forge builds the entity registry; kind is captured per
			// loop pass, so each type builds its own mob subclass.
			TYPES.put(kind, AoaLegacy.ENTITIES.register(kind.id, () -> {
				final EntityType.Builder<OriginalHunterMob> builder =
					EntityType.Builder
						.of((type, level) -> kind.surfaceMelee()
							? new OriginalSurfaceHunterMob(type, level, kind)
							: kind.lunarMelee() ? new OriginalLunarHunterMob(type, level, kind)
							: kind.flying() ? new OriginalFlyingHunter(type, level, kind)
							: kind == Kind.HOST ? new OriginalHost(type, level)
							: kind == Kind.LINGER ? new OriginalLinger(type, level)
							: new OriginalHunterMob(type, level, kind), MobCategory.MONSTER)
						.sized(kind.width, kind.height).eyeHeight(kind.eye)
						.clientTrackingRange(8).updateInterval(1);
				// WALKER is the only kind built fire-immune.
				if (kind == Kind.WALKER) builder.fireImmune();
				return builder.build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id(kind.id)));
			}));
		}
		// The listener reads TYPES when the event fires, after registry objects have been
		// resolved, so get() returns the built types.
		EntityAttributeCreationEvent.BUS.addListener(event -> {
			for (Map.Entry<Kind, RegistryObject<EntityType<OriginalHunterMob>>> entry : TYPES.entrySet()) {
				final Kind kind = entry.getKey();
				// LINGER and the flying kinds ignore the table damage and get 2.0, so ANEMIA's
				// 10.0 becomes 2.0. Follow range is 42 for flying kinds, 24 for LINGER and 16 for
				// the rest.
				event.put(entry.getValue().get(), Monster.createMonsterAttributes()
					.add(Attributes.MAX_HEALTH, kind.health)
					.add(Attributes.ATTACK_DAMAGE, kind == Kind.LINGER || kind.flying()
						? 2.0 : kind.damage)
					.add(Attributes.FOLLOW_RANGE, kind.flying() ? 42.0
						: kind == Kind.LINGER ? 24.0 : 16.0)
					.add(Attributes.KNOCKBACK_RESISTANCE, kind.knockback)
					.add(Attributes.MOVEMENT_SPEED, kind.speed)
					.add(Attributes.ARMOR, kind.armor())
					.build());
				// Each type is handed to the skill triggers with 1 and the kind's hunterXp, for
				// example 23.1 for ANEMIA.
				AoASkillTriggers.registerHunter(entry.getValue().get(), 1, kind.hunterXp);
			}
		});
		OriginalHunterSpawns.register();
		// The loot check runs against the overworld once the server has fully started.
		ServerStartedEvent.BUS.addListener(event ->
			OriginalHunterLootContract.validate(event.getServer().overworld()));
	}

	private OriginalHunters() {}
}
