/*
 * Caches, per player UUID, the saturation and exhaustion last sent through update, and calls the
 * callback only for values that changed, tagged with a SATURATION or EXHAUSTION channel id.
 * Entries stay until clear removes one player or all of them, after which both values are sent on
 * the next update.
 */
package hu.belnevik.appleskin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * Per-player cache of the last-sent hunger values, so updates are only sent when the
 * values actually change.
 */
public final class SyncState {

	public static final int EXHAUSTION = 1;
	public static final int SATURATION = 2;

	private final Map<UUID, Float> saturation = new HashMap<>();
	private final Map<UUID, Float> exhaustion = new HashMap<>();

	/** Clears cached values for one player. */
	public void clear(UUID player) {
		this.saturation.remove(player);
		this.exhaustion.remove(player);
	}

	/** Clears all cached values. */
	public void clear() {
		this.saturation.clear();
		this.exhaustion.clear();
	}

	/**
	 * Notifies {@code send} for every hunger value of {@code player} that changed since the
	 * last call, and updates the cache.
	 *
	 * @param send callback receiving the changed channel id and value
	 */
	public void update(UUID player, float saturationLevel, float exhaustionLevel,
			BiConsumer<Integer, Float> send) {
		Float cachedSaturation = this.saturation.get(player);
		// Any exact change in saturation triggers a send.
		if (cachedSaturation == null || cachedSaturation != saturationLevel) {
			send.accept(SATURATION, saturationLevel);
			this.saturation.put(player, saturationLevel);
		}
		Float cachedExhaustion = this.exhaustion.get(player);
		// Exhaustion sends only after moving at least 0.01 from the last sent value, so small
		// drifts add up until they reach the threshold.
		if (cachedExhaustion == null || Math.abs(cachedExhaustion - exhaustionLevel) >= 0.01F) {
			send.accept(EXHAUSTION, exhaustionLevel);
			this.exhaustion.put(player, exhaustionLevel);
		}
	}

	/** The tracked player count. */
	public int players() {
		// Update fills both maps for each player, so the larger size counts every tracked player.
		return Math.max(this.saturation.size(), this.exhaustion.size());
	}
}
