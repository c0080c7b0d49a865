/*
 * On each login, marks other mods' starter handouts as already received in the player's persistent
 * data. It then gives the guide item once, recording under GIVEN that it was given.
 */
package hu.belnevik.hexxit26;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.listener.Priority;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hexxit26")
public final class NativeStarterGuide {
	public static final String GIVEN = "hexxit26_master_guide_v1";

	@SubscribeEvent(priority = Priority.HIGHEST)
	public static void login(final PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof final ServerPlayer player)) return;
		final CompoundTag persisted = player.getPersistentData();
		// Read-or-empty compounds are put back afterwards, so the flags are stored even when the
		// compound did not exist yet.
		final CompoundTag base = persisted.getCompoundOrEmpty("PlayerPersisted");
		// Mark the starter handouts of other mods as already received.
		base.putBoolean("forgeweave_spawned_book", true);
		base.putBoolean("TheOneProbePlayerGotNote", true);
		final CompoundTag chocolatePatches = persisted.getCompoundOrEmpty("ChocolateQuestReDone");
		chocolatePatches.putBoolean("ReceivedGuideBook", true);
		persisted.put("ChocolateQuestReDone", chocolatePatches);
		// If both ways of placing the guide fail, the flag stays unset and the next login tries
		// again.
		if (!base.getBooleanOr(GIVEN, false)) {
			final ItemStack guide = Hexxit26.GUIDE.get().getDefaultInstance();
			final Inventory inventory = player.getInventory();
			boolean placed = false;
			// Tries the inventory only when one of the 36 main slots is empty. Otherwise, or if
			// adding fails, the item is dropped at the player's position.
			for (int i = 0; i < Inventory.INVENTORY_SIZE; ++i) if (inventory.getItem(i).isEmpty()) { placed = true; break; }
			if (placed) placed = inventory.add(guide);
			if (!placed) placed = player.spawnAtLocation(player.level(), guide) != null;
			if (placed) base.putBoolean(GIVEN, true);
		}
		persisted.put("PlayerPersisted", base);
	}

	private NativeStarterGuide() {}
}
