/*
 * Sends system chat to a player from the server, dropping an identical message repeated within 200
 * ticks. The last message and its cooldown tick are stored per player in a weak map. When the map
 * holds no entry, or the entry is for a different player object or server, the entry is rebuilt,
 * which resets the cooldown.
 */
package hu.belnevik.aoa.hunter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** Per-player system messages that suppress repeats of the same message for a while. */
public final class OriginalImmortallisMessages {
	private static final class State {
		final WeakReference<Player> player;
		final WeakReference<MinecraftServer> server;
		Component last;
		int next;

		State(Player player, MinecraftServer server) {
			this.player = new WeakReference<>(player);
			this.server = new WeakReference<>(server);
		}
	}

	/**
	 * Keys are held weakly, and State refers to its player and server only through weak
	 * references, so an entry does not keep a logged-out player alive.
	 */
	private static final Map<Player, State> STATES = new WeakHashMap<>();

	public static void send(Player player, String translation) {
		send(player, Component.translatable(translation));
	}

	public static void send(Player player, Component message) {
		// Calls made on the client side return without sending anything.
		if (!(player.level() instanceof ServerLevel level)) return;
		final MinecraftServer server = level.getServer();
		State state = STATES.get(player);
		if (state == null || state.player.get() != player || state.server.get() != server) {
			STATES.remove(player);
			state = new State(player, server);
			STATES.put(player, state);
		}
		final int now = level.getServer().getTickCount();
		// A repeat goes out only once its cooldown has passed; a far-future cooldown counts as stale.
		if (!message.equals(state.last) || (state.next <= now
			&& now + 300 >= state.next)) {
			state.next = now + 200;
			state.last = message;
			player.sendSystemMessage(message);
		}
	}

	private OriginalImmortallisMessages() {}
}
