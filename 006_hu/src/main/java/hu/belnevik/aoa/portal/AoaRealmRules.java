/*
 * Empties the drop list of every non-boss entity that dies in the Ancient Cavern dimension and
 * returns whether it did.
 */
package hu.belnevik.aoa.portal;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.OriginalBossHooks;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.living.LivingDropsEvent;

/** Realm-specific drop rules. */
public final class AoaRealmRules {
	/** Clears the drops of non-boss mobs that die in the Ancient Cavern. */
	public static boolean suppressOriginalDrops(LivingDropsEvent event) {
		// Client levels, other dimensions and bosses keep their drops unchanged.
		if (!(event.getEntity().level() instanceof ServerLevel level)
			|| !level.dimension().identifier().equals(AoaLegacy.id("ancient_cavern"))
			|| OriginalBossHooks.isBoss(event.getEntity())) return false;
		event.getDrops().clear();
		return true;
	}

	private AoaRealmRules() {}
}
