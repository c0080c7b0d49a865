/*
 * Detects whether smelting recipes have changed by comparing the server's recipe manager against
 * snapshots taken earlier. begin clears per-player snapshots and captures a server-wide baseline
 * when furnace tracking is on. login stores a per-player snapshot and forget discards it. A
 * comparison counts the entries whose recipe is missing or is no longer the same instance.
 */
package hu.belnevik.qol.recipes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public final class FurnaceTracking {
		private static Map<ResourceKey<Recipe<?>>, Recipe<?>> baseline;
		private static final Map<UUID, Map<ResourceKey<Recipe<?>>, Recipe<?>>> CLIENTS = new HashMap<>();

		public static void begin(MinecraftServer server) {
				CLIENTS.clear();
				if (!RecipeChoices.settings.furnaceTracking()) {
						baseline = null;
				} else {
						baseline = snapshot(server);
				}
		}

		private static Map<ResourceKey<Recipe<?>>, Recipe<?>> snapshot(MinecraftServer server) {
				Map<ResourceKey<Recipe<?>>, Recipe<?>> snapshot = new LinkedHashMap<>();
				for (RecipeHolder<?> recipe : server.getRecipeManager().getRecipes()) {
						// Only SMELTING recipes are kept, keyed by recipe id in the manager's
						// iteration order.
						if (recipe.value().getType() == RecipeType.SMELTING) {
								snapshot.put(recipe.id(), recipe.value());
						}
				}
				return snapshot;
		}

		public static void login(ServerPlayer player) {
				CLIENTS.put(player.getUUID(), snapshot(player.level().getServer()));
		}

		public static void forget(ServerPlayer player) {
				CLIENTS.remove(player.getUUID());
		}

		public static int compare(MinecraftServer server) {
				return !RecipeChoices.settings.furnaceTracking() || baseline == null ? 0
						: compare(server, baseline);
		}

		public static int compareClient(ServerPlayer player) {
				// A player with no stored snapshot gets one taken now, so that first comparison
				// returns 0.
				return compare(player.level().getServer(), CLIENTS.computeIfAbsent(player.getUUID(),
						id -> snapshot(player.level().getServer())));
		}

		private static int compare(MinecraftServer server, Map<ResourceKey<Recipe<?>>, Recipe<?>> baseline) {
				int changed = 0;
				for (Map.Entry<ResourceKey<Recipe<?>>, Recipe<?>> entry : baseline.entrySet()) {
						// Comparison is by identity, so a removed id and an equal but newly
						// created recipe both count as changed.
						if (server.getRecipeManager().byKey(entry.getKey())
								.map(RecipeHolder::value).orElse(null) != entry.getValue()) {
								changed++;
						}
				}
				return changed;
		}

		private FurnaceTracking() {}
}
