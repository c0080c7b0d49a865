/*
 * Runs an in-game check that Infernal Mobs modifiers stay off trial-chamber mobs and tagged bosses
 * but still reach ordinary spawns, and writes the outcome to qa/elite-runtime.json. Each probe mob
 * is created by hand and pushed through EntityJoinLevelEvent, where EliteRules marks excluded mobs
 * and InfernalMobsCore settles modifiers. Each check records its result and throws on the first
 * failure. The throw skips the later steps, so the JSON ends with the failing name, passed false
 * and the error. The report is written whether or not the run passed.
 */
package hu.belnevik.hexxit26;

import atomicstryker.infernalmobs.common.InfernalMobsCore;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public final class EliteChecks {
	/**
	 * Kept in insertion order so the JSON lists checks as they ran, and cleared at the start of
	 * each run.
	 */
	private static final LinkedHashMap<String, Object> RESULTS = new LinkedHashMap<>();

	private static void check(String name, boolean value) {
		RESULTS.put(name, value);
		if (!value) throw new AssertionError(name);
	}

	public static void run(MinecraftServer server, UUID id) {
		RESULTS.clear();
		try {
			var player = server.getPlayerList().getPlayer(id);
			var level = player.level();
			int trialElites = 0, naturalElites = 0;
			// The 240 pairs sample a random roll. The trial count must stay at zero, while the
			// natural count must reach at least one, which shows modifiers are being handed out
			// and the zero means something.
			for (int i = 0; i < 240; i++) {
				var trial = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.TRIAL_SPAWNER);
				trial.snapTo(player.getX(), player.getY(), player.getZ(), 0F, 0F);
				// Only the trial zombie goes through finalizeSpawn, with the TRIAL_SPAWNER reason,
				// before its join event.
				trial.finalizeSpawn(level, level.getCurrentDifficultyAt(player.blockPosition()), EntitySpawnReason.TRIAL_SPAWNER, null);
				EntityJoinLevelEvent.BUS.post(new EntityJoinLevelEvent(trial, level, false));
				check("trial_mark_" + i, trial.getPersistentData().contains(EliteRules.EXCLUSION));
				if (InfernalMobsCore.getMobModifiers(trial) != null) trialElites++;

				var natural = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.NATURAL);
				natural.snapTo(player.getX() + 2, player.getY(), player.getZ(), 0F, 0F);
				EntityJoinLevelEvent.BUS.post(new EntityJoinLevelEvent(natural, level, false));
				if (InfernalMobsCore.getMobModifiers(natural) != null) naturalElites++;
			}
			check("trial_spawns_have_no_infernal_modifiers", trialElites == 0);
			check("natural_spawn_positive_control", naturalElites > 0);
			RESULTS.put("trial_samples", 240);
			RESULTS.put("natural_elites", naturalElites);

			var warden = EntityTypes.WARDEN.create(level, EntitySpawnReason.COMMAND);
			warden.snapTo(player.getX(), player.getY(), player.getZ(), 0F, 0F);
			EntityJoinLevelEvent.BUS.post(new EntityJoinLevelEvent(warden, level, false));
			check("warden_type_tag_excludes_elite", warden.getPersistentData().contains(EliteRules.EXCLUSION));
			check("warden_has_no_infernal_modifiers", InfernalMobsCore.getMobModifiers(warden) == null);

			var structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
			var trialRef = structures.getOrThrow(BuiltinStructures.TRIAL_CHAMBERS);
			// Searches for the nearest trial chambers within a radius of 32 around the player. A
			// null result stops the run at the next check, before getFirst is reached.
			var nearest = level.getChunkSource().getGenerator().findNearestMapStructure(level, HolderSet.direct(trialRef), player.blockPosition(), 32, false);
			check("real_trial_chamber_located", nearest != null);
			BlockPos pos = nearest.getFirst();
			// Loading the chunk first lets the structure manager see the start; if it still
			// reports none valid, the start stored in the chunk is tried.
			level.getChunkAt(pos);
			StructureStart start = level.structureManager().getStructureAt(pos, trialRef.value());
			if (!start.isValid()) start = level.getChunkAt(pos).getStartForStructure(trialRef.value());
			check("real_trial_chamber_start_loaded", start != null && start.isValid());
			BoundingBox box = start.getPieces().getFirst().getBoundingBox();
			var chamber = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.NATURAL);
			// Puts the probe at the centre of the first piece's box; for example, minX 10 and maxX
			// 25 give x 17.5.
			chamber.snapTo((box.minX() + box.maxX()) / 2.0, (box.minY() + box.maxY()) / 2.0, (box.minZ() + box.maxZ()) / 2.0, 0F, 0F);
			level.getChunkAt(chamber.blockPosition());
			// The probe never went through finalizeSpawn and has no spawn reason, so a mark after
			// its join event has to come from its position inside the chamber.
			check("probe_has_no_trial_spawn_reason", chamber.getSpawnReason() == null);
			EntityJoinLevelEvent.BUS.post(new EntityJoinLevelEvent(chamber, level, false));
			check("chamber_volume_marks_spawn_without_reason", chamber.getPersistentData().contains(EliteRules.EXCLUSION));
			check("chamber_volume_prevents_infernal_modifiers", InfernalMobsCore.getMobModifiers(chamber) == null);
			RESULTS.put("trial_chamber_sample", chamber.blockPosition().toShortString());
			RESULTS.put("passed", true);
		} catch (Throwable error) {
			RESULTS.put("passed", false);
			RESULTS.put("error", error.toString());
			LogUtils.getLogger().error("HEXXIT26_ELITE_QA_FAIL", error);
		}
		try {
			Files.createDirectories(Path.of("qa"));
			Files.writeString(Path.of("qa/elite-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(RESULTS));
		} catch (Exception error) {
			throw new RuntimeException(error);
		}
		LogUtils.getLogger().info("HEXXIT26_ELITE_QA_RESULT {}", RESULTS.get("passed"));
	}
}
