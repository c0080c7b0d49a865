/*
 * Registers the Deeplands blocks, plants and Kror ritual into the shared registries, then binds
 * their runtime callbacks. Trap blocks get a nipper factory and an explosion action. The ritual
 * gets its item, its Kror factory and an energy cost. `bind` runs before `registerEvents`. Plant
 * supports are rebound each time tags reload.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.deeplands.DeeplandsKrorRitual;
import hu.belnevik.aoa.deeplands.DeeplandsLootBlocks;
import hu.belnevik.aoa.deeplands.DeeplandsMaterials;
import hu.belnevik.aoa.deeplands.DeeplandsPlants;
import hu.belnevik.aoa.hunter.OriginalDeeplandsMobs;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TagsUpdatedEvent;

public final class AoaDeeplandsContent {
	private AoaDeeplandsContent() {}

	public static void register() {
		DeeplandsLootBlocks.register(AoaLegacy.BLOCKS, AoaLegacy.ITEMS, AoaLegacy.CATALOG);
		DeeplandsPlants.register(AoaLegacy.BLOCKS, AoaLegacy.ITEMS, AoaLegacy.CATALOG);
		DeeplandsKrorRitual.register(AoaLegacy.BLOCKS, AoaLegacy.ITEMS, AoaLegacy.CATALOG);
		// Trap explosions have power 2 and cause no fire. They break blocks only when the
		// destructive weapon physics rule is on.
		DeeplandsLootBlocks.bindTraps(
				OriginalDeeplandsMobs::newNipper,
				(level, pos) -> level.explode((Entity)null, pos.getX(), pos.getY(), pos.getZ(), 2f, false,
						level.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get()) ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE));
		DeeplandsKrorRitual.bind(new DeeplandsKrorRitual.Dependencies(
				() -> AoaLegacy.item("boulder_dash"),
				OriginalDeeplandsMobs::newKror,
				(player, amount) -> PlayerResources.consume(player, PlayerResources.Resource.ENERGY, amount, false)));
		DeeplandsKrorRitual.registerEvents();
		TagsUpdatedEvent.BUS.addListener(event -> {
			// Only reloads that update static data rebind plant supports, using that event's
			// registry access.
			if (event.shouldUpdateStaticData()) DeeplandsMaterials.bindPlantSupports(event.getRegistryAccess());
		});
	}
}
