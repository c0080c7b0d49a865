/*
 * Records debugging interaction events only while a QA system property is set. player captures
 * side, held item, menu and position. playerEvent and note add time, thread and stage, keep a
 * bounded in-memory history and print each event as one JSON line. snapshot returns a copy of that
 * history, and both it and note lock on the class.
 */
package hu.belnevik.lootbags;

import com.google.gson.Gson;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

final class InteractionTrace {
	/**
	 * Oldest first. It is only touched inside the synchronized note and snapshot methods.
	 */
	private static final Deque<Map<String, Object>> events = new ArrayDeque<>();

	/// Tracing is enabled only by one of the QA system properties.
	static boolean enabled() {
		return Boolean.getBoolean("lootbags.client.qa")
				|| Boolean.getBoolean("lootbags.remote.qa")
				|| Boolean.getBoolean("lootbags.remote.client.qa");
	}

	static Map<String, Object> player(final Player player) {
		final var data = new LinkedHashMap<String, Object>();
		final var held = player.getMainHandItem();
		data.put("side", player.level().isClientSide() ? "client" : "server");
		data.put("selected_slot", player.getInventory().getSelectedSlot());
		data.put("held_item", BuiltInRegistries.ITEM.getKey(held.getItem()).toString());
		data.put("held_count", held.getCount());
		data.put("held_opened", StackOps.opened(held));
		data.put("shift", player.isShiftKeyDown());
		data.put("menu", player.containerMenu.getClass().getName());
		data.put("container_id", player.containerMenu.containerId);
		data.put("menu_slots", player.containerMenu.slots.size());
		data.put("position", List.of(player.getX(), player.getY(), player.getZ()));
		// client_loaded appears only for server-side players.
		if (player instanceof ServerPlayer sp) data.put("client_loaded", sp.connection.hasClientLoaded());
		return data;
	}

	static void playerEvent(final String stage, final Player player) {
		// The map is built only when tracing is on. note checks again because it can also be
		// called directly.
		if (enabled()) note(stage, player(player));
	}

	/// Keeps the latest 128 events in memory and prints each one to stdout as JSON.
	static synchronized void note(final String stage, final Map<String, ?> values) {
		if (!enabled()) return;
		final var event = new LinkedHashMap<String, Object>();
		event.put("time", Instant.now().toString());
		event.put("thread", Thread.currentThread().getName());
		event.put("stage", stage);
		event.putAll(values);
		// The oldest event is dropped first, so the history never exceeds 128 entries.
		if (events.size() == 128) events.removeFirst();
		// snapshot copies the list, but these read-only maps are shared with its callers.
		events.addLast(Collections.unmodifiableMap(event));
		System.out.println("LOOTBAGS_INTERACTION_TRACE " + new Gson().toJson(event));
	}

	static synchronized List<Map<String, Object>> snapshot() {
		return List.copyOf(events);
	}

	private InteractionTrace() {
	}
}
