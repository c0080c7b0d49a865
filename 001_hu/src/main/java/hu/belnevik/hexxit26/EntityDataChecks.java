/*
 * Exercises EntityData storage on a live zombie and writes the results to
 * qa/entity-data-runtime.json, using the same record-then-throw check. The steps depend on their
 * order and share objects. The ledger made early must stay the same instance through invalidate
 * and revive cycles. A save and load into a fresh zombie must then copy its values into a separate
 * map, and clearing that copy must make the next save leave the entry out.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import dev.torretec.forgeweave.forge.EntityData;

import hu.belnevik.hexxit26.mixin.EntityDataCapabilityAccess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public final class EntityDataChecks {
	/**
	 * Copies each decoded map into a HashMap, so a ledger read from a save can be changed, as the
	 * later clear needs.
	 */
	private static final Codec<Map<String, Float>> CODEC = Codec.unboundedMap(Codec.STRING, Codec.FLOAT)
			.xmap(HashMap::new, value -> value);
	/**
	 * A new HashMap is the default, and the isEmpty test matches the later check that an emptied
	 * ledger is left out of the save.
	 */
	private static final EntityData.Key<Map<String, Float>> KEY = EntityData.define("hexxit26_qa", "damage_ledger", CODEC, HashMap::new, map -> !map.isEmpty());
	private static final LinkedHashMap<String, Object> results = new LinkedHashMap<>();

	private static void check(String name, boolean ok) {
		results.put(name, ok);
		if (!ok) throw new AssertionError(name);
	}

	public static void run(MinecraftServer server, UUID playerId) {
		results.clear();
		try {
			ServerLevel level = server.getPlayerList().getPlayer(playerId).level();
			Zombie target = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
			check("live_entity_capability_is_available", target.getCapability(EntityDataCapabilityAccess.getCapability()).isPresent());
			// Asked before any get, since get hands out a default map that is then cached for the
			// entity.
			check("untouched_entity_has_no_ledger", !EntityData.has(target, KEY));

			Map<String, Float> ledger = EntityData.get(target, KEY);
			ledger.put("tool-one", 7.5F);
			ledger.put("tool-two", 2.25F);
			check("mutable_ledger_is_cached", EntityData.get(target, KEY) == ledger);

			// While the capabilities are invalidated, reads must throw IllegalStateException. Any
			// other exception reaches the outer catch and fails the run.
			target.invalidateCaps();
			check("closed_entity_capability_is_unavailable", !target.getCapability(EntityDataCapabilityAccess.getCapability()).isPresent());
			boolean invalidBlocked = false;
			try {
				EntityData.get(target, KEY);
			} catch (IllegalStateException expected) {
				invalidBlocked = true;
			}
			check("invalidated_entity_rejects_capability_reads", invalidBlocked);

			target.reviveCaps();
			check("revived_entity_capability_is_available", target.getCapability(EntityDataCapabilityAccess.getCapability()).isPresent());
			check("revived_capability_preserves_original_data", EntityData.get(target, KEY) == ledger);

			target.invalidateCaps();
			boolean repeatedBlocked = false;
			try {
				EntityData.get(target, KEY);
			} catch (IllegalStateException expected) {
				repeatedBlocked = true;
			}
			check("revived_view_is_invalidated_again", repeatedBlocked);

			target.reviveCaps();
			check("second_revival_preserves_original_data", EntityData.get(target, KEY) == ledger);

			TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
			target.saveWithoutId(saved);
			Zombie reloaded = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
			reloaded.load(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), saved.buildResult()));
			check("saved_entity_restores_capability", EntityData.has(reloaded, KEY));
			Map<String, Float> restored = EntityData.get(reloaded, KEY);
			// Exact float comparison holds because 7.5 and 2.25 are exact in binary. A missing key
			// unboxes null and throws, which also fails the run.
			check("saved_entity_preserves_both_tool_balances", restored.get("tool-one") == 7.5F && restored.get("tool-two") == 2.25F);
			check("restored_ledger_does_not_alias_source", restored != ledger);
			restored.clear();

			TagValueOutput cleared = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
			reloaded.saveWithoutId(cleared);
			Zombie emptyTarget = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
			emptyTarget.load(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), cleared.buildResult()));
			check("empty_ledger_is_omitted_from_save", !EntityData.has(emptyTarget, KEY));
			// The original ledger still holds both entries, so clearing the reloaded copy did not
			// touch it.
			check("clearing_reloaded_ledger_keeps_original", ledger.size() == 2);
			results.put("passed", true);
		} catch (Throwable error) {
			results.put("passed", false);
			results.put("error", error.toString());
			LogUtils.getLogger().error("HEXXIT26_ENTITY_DATA_FAIL", error);
		}
		try {
			Files.createDirectories(Path.of("qa"));
			Files.writeString(Path.of("qa/entity-data-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(results));
		} catch (Exception error) {
			throw new RuntimeException(error);
		}
	}
}
