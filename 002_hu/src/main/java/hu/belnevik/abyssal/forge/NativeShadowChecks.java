/*
 * Runs a one-time, in-world test of the three shadow mob kinds on the overworld and writes the
 * results as a pretty-printed JSON report. `start` must be called first. It force-loads chunk
 * (2,0) and lays out a test floor. It then runs the immediate checks for each kind and the
 * death-conversion checks. Finally it stages a kind-2 mob facing a cow, with a stone wall between
 * them. `tick` is then called once per server tick: it removes the wall at tick 35 and, from tick
 * 85, runs the last checks, writes the report and releases the chunk. All results collect in
 * static maps, and nothing resets them or the finished flag.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;

/** Real runtime checks for the native shadow mobs; the report is written to {@code qa/abyssal-shadow-runtime.json}. */
public final class NativeShadowChecks {
	/**
	 * Check results keyed by name, in insertion order. Putting a result under an existing name
	 * overwrites the value but keeps its first position.
	 */
	private static final Map<String, Boolean> checks = new LinkedHashMap<>();
	/**
	 * One entry per failed check: either "name: false" or the text of the thrown exception.
	 */
	private static final List<String> errors = new ArrayList<>();
	/**
	 * Extra numeric diagnostics, such as loot totals and conversion attempt counts, copied into
	 * the report beside the results.
	 */
	private static final Map<String, Object> details = new LinkedHashMap<>();
	/**
	 * Chunk (2,0) spans blocks x 32–47 and z 0–15, which holds the test floor and every test
	 * position.
	 */
	private static final ChunkPos CHUNK = new ChunkPos(2, 0);
	/**
	 * Set up in `start` and read in `tick`, so `tick` depends on `start` having run.
	 */
	private static NativeShadowMob beast;
	private static LivingEntity victim;
	/**
	 * Number of `tick` calls since `start`; the first call counts as 1.
	 */
	private static int ticks;
	private static boolean finished;

	/**
	 * Runs one test and records false both for a false result and for any `Throwable`, so one
	 * broken check never stops the checks after it.
	 */
	private static void check(String name, Supplier<Boolean> test) {
		try {
			boolean pass = test.get();
			checks.put(name, pass);
			if (!pass) errors.add(name + ": false");
		} catch (Throwable error) {
			checks.put(name, false);
			errors.add(name + ": " + error);
		}
	}

	/**
	 * Creates a mob without adding it to the level; `kind` indexes `SHADOW_TYPES`, and 0 to 2 are
	 * used here.
	 */
	private static NativeShadowMob create(ServerLevel level, int kind) {
		return NativeAbyssalPort.SHADOW_TYPES.get(kind).get().create(level, EntitySpawnReason.TRIGGERED);
	}

	/**
	 * Looks up a vanilla entity type by id in the default namespace, positions it, and turns off
	 * AI for mobs so it stays where placed. It then adds the entity to the level; the cast
	 * requires a living entity type.
	 */
	private static LivingEntity animal(ServerLevel level, String id, double x, double y, double z) {
		LivingEntity entity = (LivingEntity) BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace(id))
				.create(level, EntitySpawnReason.TRIGGERED);
		entity.absSnapTo(x, y, z);
		if (entity instanceof Mob mob) mob.setNoAi(true);
		level.addFreshEntity(entity);
		return entity;
	}

	public static void start(MinecraftServer server) {
		ServerLevel level = server.overworld();
		// The forced ticket with radius 2 keeps the chunk loaded across ticks until `tick` removes
		// it. `getChunk` loads it before any blocks are set.
		level.getChunkSource().addTicketWithRadius(TicketType.FORCED, CHUNK, 2);
		level.getChunk(2, 0);
		// Stone at y 100 across the whole chunk, with air from y 101 to 106, gives every test
		// entity known, unobstructed ground.
		for (int x = 32; x < 48; x++)
			for (int z = 0; z < 16; z++) {
				level.setBlock(new BlockPos(x, 100, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
				for (int y = 101; y < 107; y++)
					level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			}

		// `expected` is an effectively-final copy of `kind` for the lambdas. Each mob is never
		// added to the level, sits at x 34, 39 or 44, and has AI turned off.
		for (int kind = 0; kind < 3; kind++) {
			int expected = kind;
			NativeShadowMob mob = create(level, kind);
			mob.absSnapTo(34 + kind * 5, 101, 3);
			mob.setNoAi(true);
			check("native_absolute_shadow_damage_flags_and_difficulty_" + kind, () -> {
				DamageSource shadow = NativeShadowMob.shadowDamage(level);
				DamageSource hardcoreMelee = new DamageSource(
						level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(
								NativeShadowMob.HARDCORE_MELEE),
						mob);
				return shadow.is(DamageTypeTags.BYPASSES_ARMOR) && shadow.is(DamageTypeTags.BYPASSES_RESISTANCE)
						&& shadow.is(DamageTypeTags.BYPASSES_ENCHANTMENTS)
						&& shadow.getFoodExhaustion() == 0F && !shadow.scalesWithDifficulty()
						&& hardcoreMelee.scalesWithDifficulty() && hardcoreMelee.getFoodExhaustion() == 0F;
			});
			check("original_shadow_hurt_and_death_event_" + kind,
					() -> mob.getHurtSound(mob.damageSources().generic()) == NativeShadowSounds.HURT.get()
							&& mob.getDeathSound() == NativeShadowSounds.DEATH.get());
			// Expected values are indexed by kind: kind 1 must have 50 max health, 8 attack damage
			// and 0.2 knockback resistance, and only kind 2 expects 0.3.
			check("native_shadow_attributes_" + kind, () -> mob.getMaxHealth() == new float[] { 20, 50, 100 }[expected]
					&& mob.getAttributeValue(Attributes.ATTACK_DAMAGE) == new double[] { 6, 8, 10 }[expected]
					&& mob.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) == (expected == 2 ? .3 : .2));
			check("native_shadow_dimensions_" + kind,
					() -> Math.abs(mob.getBbWidth() - new float[] { .5F, .6F, 1F }[expected]) < .001
							&& Math.abs(mob.getBbHeight() - new float[] { 1, 1.8F, 2.8F }[expected]) < .001);
			// Poison is refused while slowness is accepted, which shows the effect immunity is
			// selective rather than total.
			check("poison_cannot_apply_" + kind,
					() -> !mob.addEffect(new MobEffectInstance(MobEffects.POISON, 100)) && !mob.hasEffect(MobEffects.POISON));
			check("ordinary_effect_still_applies_" + kind,
					() -> mob.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100)) && mob.hasEffect(MobEffects.SLOWNESS));
			check("native_fire_and_magic_and_shadow_damage_immunity_" + kind, () -> {
				// Health is taken before the three hits, so a hit that returns false but still
				// lowers health also fails the check.
				float health = mob.getHealth();
				return !mob.hurtServer(level, mob.damageSources().inFire(), 4F)
						&& !mob.hurtServer(level, mob.damageSources().magic(), 4F)
						&& !mob.hurtServer(level, NativeShadowMob.shadowDamage(level), 4F) && mob.getHealth() == health;
			});
			check("native_shadow_friendly_fire_immunity_" + kind, () -> {
				// The attacker is kind (expected + 1) % 3, so kind 2 is struck by a kind-0 source.
				// The full-health test relies on the earlier checks having left health untouched.
				NativeShadowMob kindred = create(level, (expected + 1) % 3);
				return !mob.hurtServer(level, mob.damageSources().mobAttack(kindred), 4F)
						&& mob.getHealth() == mob.getMaxHealth();
			});
			// Order matters: this runs after the immunity checks and leaves the mob damaged. For
			// kind 0, health must fall from 20 to exactly 17.
			check("ordinary_damage_still_hurts_shadow_" + kind,
					() -> mob.hurtServer(level, mob.damageSources().generic(), 3F)
							&& mob.getHealth() == mob.getMaxHealth() - 3F);
			check("original_underwater_breathing_contract_" + kind, mob::canBreatheUnderwater);
			check("original_hardcore_attributes_" + kind, () -> {
				// The config value is switched on only for one creation and restored in `finally`,
				// even on an exception. The expected stats are double the normal ones; for kind 1,
				// that is 50 → 100 health and 8 → 16 attack.
				boolean previous = NativeShadowConfig.HARDCORE.get();
				try {
					NativeShadowConfig.HARDCORE.set(true);
					NativeShadowMob hardcore = create(level, expected);
					return hardcore.getMaxHealth() == new float[] { 40, 100, 200 }[expected]
							&& hardcore.getHealth() == hardcore.getMaxHealth() && hardcore.getAttributeValue(
									Attributes.ATTACK_DAMAGE) == new double[] { 12, 16, 20 }[expected];
				} finally {
					NativeShadowConfig.HARDCORE.set(previous);
				}
			});
			// Rolls the mob's loot table 128 times with an entity context. Every non-empty stack
			// must be this kind's item. Each roll must total 1–3 items for kind 0 and 0–2 for the
			// others, so a kind-1 roll of 3 shards fails. The summed total must be positive, so at
			// least one drop must appear across all the rolls.
			check("native_shadow_loot_table_" + kind, () -> {
				LootTable table = server.reloadableRegistries()
						.getLootTable(mob.getLootTable().orElseThrow());
				LootParams.Builder paramsBuilder = new LootParams.Builder(level)
						.withParameter(LootContextParams.THIS_ENTITY, mob)
						.withParameter(LootContextParams.ORIGIN, mob.position())
						.withParameter(LootContextParams.DAMAGE_SOURCE, mob.damageSources().generic());
				LootParams params = paramsBuilder
						.create(LootContextParamSets.ENTITY);
				int total = 0;
				String expectedItem = List.of("shadowfragment", "shadowshard", "shadowgem").get(expected);
				for (int i = 0; i < 128; i++) {
					List<ItemStack> generated = table.getRandomItems(params).stream().filter(stack -> !stack.isEmpty())
							.toList();
					if (generated.stream().anyMatch(stack -> !BuiltInRegistries.ITEM
							.getKey(stack.getItem())
							.equals(Identifier.parse("abyssalcraft:" + expectedItem))))
						return false;
					int count = generated.stream().mapToInt(ItemStack::getCount).sum();
					if (count < (expected == 0 ? 1 : 0) || count > (expected == 0 ? 3 : 2)) return false;
					total += count;
				}
				details.put("loot_sample_" + expected, total);
				return total > 0;
			});
		}

		// Expected kinds: chicken 0, cow 1, iron golem 2. `Map.of` has no fixed iteration order,
		// so these checks may appear in any order in the report.
		for (Map.Entry<String, Integer> entry : Map.of("chicken", 0, "cow", 1, "iron_golem", 2).entrySet()) {
			check("actual_shadow_death_selects_size_class_" + entry.getKey(), () -> {
				// The box contains the spawn point (35.5, 101, 12.5). Leftover shadows are cleared
				// first so they are not mistaken for a new conversion.
				AABB area = new AABB(33, 101, 10, 38, 106, 15);
				for (NativeShadowMob old : level.getEntitiesOfClass(NativeShadowMob.class, area)) old.discard();
				// Conversion is random, so retry until a shadow appears
				for (int attempt = 0; attempt < 32; attempt++) {
					// Each attempt spawns a fresh animal and kills it with 10000 shadow damage.
					// Non-players convert only half the time, so all 32 attempts failing has a
					// chance of 2^-32.
					LivingEntity animal = animal(level, entry.getKey(), 35.5, 101, 12.5);
					animal.hurtServer(level, NativeShadowMob.shadowDamage(level), 10000F);
					List<NativeShadowMob> spawned = level.getEntitiesOfClass(NativeShadowMob.class, area);
					if (!spawned.isEmpty()) {
						// A pass needs exactly one shadow of the expected kind. All spawned
						// shadows are discarded whatever the result, and the attempt count is
						// recorded.
						boolean passed = spawned.size() == 1 && spawned.getFirst().kind() == entry.getValue();
						for (NativeShadowMob mob : spawned) mob.discard();
						details.put("death_conversion_attempts_" + entry.getKey(), attempt + 1);
						return passed;
					}
					// Only animals that did not convert are discarded here; a converted corpse is
					// left to the removal queue.
					animal.discard();
				}
				return false;
			});
		}

		// The kind-2 mob at x 44.5 faces a cow at x 41.5 on the same z. The cow's health is raised
		// to 100, so the later check can require health strictly between 0 and 100.
		beast = create(level, 2);
		beast.setNoAi(true);
		beast.absSnapTo(44.5, 101, 8.5);
		level.addFreshEntity(beast);
		victim = animal(level, "cow", 41.5, 101, 8.5);
		victim.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
		victim.setHealth(100);
		beast.setTarget(victim);
		beast.lookAt(EntityAnchorArgument.Anchor.EYES, victim.getEyePosition());

		// Saves the mob, sets `BreathTimer` to -300 in the saved data, and loads it back. The
		// target is set again after the load, and the tick-35 check expects the timer to have
		// turned positive by then.
		ProblemReporter.Collector problems = new ProblemReporter.Collector();
		TagValueOutput out = TagValueOutput.createWithContext(problems, level.registryAccess());
		beast.saveWithoutId(out);
		CompoundTag saved = out.buildResult();
		saved.putInt("BreathTimer", -300);
		beast.load(TagValueInput.create(problems, level.registryAccess(), saved));
		beast.setTarget(victim);
		// A stone column at x 43 stands between the mob and the cow until `tick` clears it at tick
		// 35.
		for (int y = 101; y <= 105; y++)
			level.setBlock(new BlockPos(43, y, 8), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
	}

	/**
	 * Returns true once everything is done (every later call returns true at once) and false while
	 * still waiting.
	 */
	public static boolean tick(MinecraftServer server) {
		if (finished) return true;
		ServerLevel level = server.overworld();
		ticks++;
		// At tick 35 the timer must lie strictly between 0 and 100 and the cow must still have 100
		// health. Only after both checks is the wall removed.
		if (ticks == 35) {
			check("real_beast_ticker_starts_breath_after_original_cooldown",
					() -> beast.breathTimer() > 0 && beast.breathTimer() < 100);
			check("solid_wall_blocks_real_beast_breath", () -> victim.getHealth() == 100F);
			for (int y = 101; y <= 105; y++) level.setBlock(new BlockPos(43, y, 8), Blocks.AIR.defaultBlockState(),
					Block.UPDATE_CLIENTS);
		}
		// The first call at tick 85 runs the final checks; setting `finished` makes sure they run
		// only once.
		if (ticks < 85) return false;
		check("real_beast_breath_hurts_after_wall_removed", () -> victim.getHealth() < 100F && victim.getHealth() > 0F);
		check("real_beast_breath_applies_original_status_effects",
				() -> victim.hasEffect(MobEffects.BLINDNESS) && victim.hasEffect(MobEffects.SLOWNESS)
						&& victim.getEffect(MobEffects.SLOWNESS).getAmplifier() == 1);
		// Saves the live mob and loads the data into a new kind-2 mob that is never added to the
		// level. It passes only if no problems were reported and the timer, health and no-AI flag
		// all match.
		check("native_beast_full_entity_roundtrip_keeps_active_breath", () -> {
			ProblemReporter.Collector problems = new ProblemReporter.Collector();
			TagValueOutput output = TagValueOutput.createWithContext(problems, level.registryAccess());
			beast.saveWithoutId(output);
			NativeShadowMob copy = create(level, 2);
			copy.load(TagValueInput.create(problems, level.registryAccess(), output.buildResult()));
			return problems.isEmpty() && copy.breathTimer() == beast.breathTimer() && copy.breathTimer() > 0
					&& copy.getHealth() == beast.getHealth() && copy.isNoAi();
		});
		details.put("breath_victim_health", victim.getHealth());
		details.put("breath_timer_after_native_ticks", beast.breathTimer());
		finished = true;
		Map<String, Object> report = new LinkedHashMap<>();
		report.put("checked_at", Instant.now().toString());
		report.put("checks", checks);
		report.put("errors", errors);
		report.put("details", details);
		// Passes only if there are no errors and no false results.
		report.put("passed", errors.isEmpty() && !checks.containsValue(false));
		report.put("native_shadow_mob_types", 3);
		report.put("natural_biome_spawns_implemented", false);
		report.put("original_art_and_sounds_included", false);
		// The report goes to `qa/abyssal-shadow-runtime.json`, relative to the working directory.
		// Because `finished` is already true, a write failure is thrown as `IllegalStateException`
		// and never retried, and `finally` releases the forced chunk either way.
		try {
			Files.createDirectories(Path.of("qa"));
			Files.writeString(Path.of("qa/abyssal-shadow-runtime.json"),
					new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n");
		} catch (Exception error) {
			throw new IllegalStateException(error);
		} finally {
			level.getChunkSource().removeTicketWithRadius(TicketType.FORCED, CHUNK, 2);
		}
		return true;
	}

	private NativeShadowChecks() {}
}
