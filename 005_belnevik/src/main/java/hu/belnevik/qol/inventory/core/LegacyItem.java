/*
 * Describes an item type and registers each instance in a shared map keyed by namespaced id, so
 * each distinct id gets a stable sequence number. Ids without a colon get the minecraft: prefix,
 * both when registering and in lookup.
 */
package hu.belnevik.qol.inventory.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LegacyItem {
	private static final Map<String, LegacyItem> ITEMS = new LinkedHashMap<>();
	public final String id;
	public final int number;
	public final int maxStack;
	public final int maxDamage;
	public final int damageReduceAmount;
	public final boolean subtypes;

	public LegacyItem(String id, int maxStack, int maxDamage,
					  int damageReduceAmount, boolean subtypes) {
		this.id = id.contains(":") ? id : "minecraft:" + id;
		this.maxStack = maxStack;
		this.maxDamage = maxDamage;
		this.damageReduceAmount = damageReduceAmount;
		this.subtypes = subtypes;
		// The read of size and the put share one lock, so two constructors cannot take the same
		// number.
		synchronized (ITEMS) {
			LegacyItem existing = ITEMS.get(this.id);
			// A repeated id reuses the first registration's number and keeps the first instance in
			// the map. A new id takes the current size, so the first three ids get 0, 1 and 2.
			this.number = existing == null ? ITEMS.size() : existing.number;
			ITEMS.putIfAbsent(this.id, this);
		}
	}

	public static LegacyItem lookup(String id) {
		synchronized (ITEMS) {
			return ITEMS.get(id.contains(":") ? id : "minecraft:" + id);
		}
	}

	public String getRegistryName() {
		return id;
	}

	public boolean getHasSubtypes() {
		return subtypes;
	}

	public static int getIdFromItem(LegacyItem item) {
		return item.number;
	}

}
