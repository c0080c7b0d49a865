/*
 * Reports true for a ServerPlayer that the server's player list does not contain, and false for
 * every other entity, including players who are listed.
 */
package dev.torretec.forgeweave.forge;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PortPlayers {
	public static boolean isAutomationPlayer(Entity entity) {
		return entity instanceof ServerPlayer player && !player.level().getServer().getPlayerList()
				.getPlayers().contains(player);
	}

	private PortPlayers() {}
}
