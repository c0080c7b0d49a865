/*
 * Keeps Infernal Mobs modifiers off chosen mobs by setting the EXCLUSION flag in their persistent
 * data, which EliteChecks reads back. register adds two listeners. One marks mobs finalized with
 * the TRIAL_SPAWNER reason, and the other marks any mob joining a server level that excluded
 * accepts.
 */
package hu.belnevik.hexxit26;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.listener.Priority;

public final class EliteRules {
	public static final String EXCLUSION = "hexxit26_no_infernal";
	public static final TagKey<EntityType<?>> STORY_BOSSES = TagKey.create(
			Registries.ENTITY_TYPE,
			Identifier.fromNamespaceAndPath("hexxit26", "no_infernal")
	);

	public static void register() {
		MobSpawnEvent.FinalizeSpawn.BUS.addListener(Priority.HIGHEST, (MobSpawnEvent.FinalizeSpawn event) -> {
			if (event.getSpawnReason() == EntitySpawnReason.TRIAL_SPAWNER) {
				mark(event.getEntity());
			}
		});
		EntityJoinLevelEvent.BUS.addListener(Priority.HIGHEST, event -> {
			if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof Mob mob && excluded(mob, level)) {
				mark(mob);
			}
		});
	}

	/**
	 * Returns true for a trial-spawner reason, a type in the hexxit26:no_infernal tag, or an
	 * existing mark. Otherwise it is true only when the mob's block position lies inside a valid
	 * trial chambers structure start, so mobs with no spawn reason there are caught too.
	 */
	public static boolean excluded(Mob mob, ServerLevel level) {
		if (mob.getSpawnReason() == EntitySpawnReason.TRIAL_SPAWNER
				|| mob.getType().builtInRegistryHolder().is(STORY_BOSSES)
				|| mob.getPersistentData().contains(EXCLUSION)) {
			return true;
		}
		Holder.Reference<Structure> trial = level.registryAccess()
				.lookupOrThrow(Registries.STRUCTURE)
				.getOrThrow(BuiltinStructures.TRIAL_CHAMBERS);
		return level.structureManager().getStructureAt(mob.blockPosition(), trial.value()).isValid();
	}

	public static void mark(Mob mob) {
		mob.getPersistentData().putBoolean(EXCLUSION, true);
	}
}
