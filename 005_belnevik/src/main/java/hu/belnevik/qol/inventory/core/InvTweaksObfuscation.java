/*
 * Name helpers shared by the tree and the config: item ids without a namespace belong to
 * minecraft.
 */
package hu.belnevik.qol.inventory.core;

import java.util.Locale;

public final class InvTweaksObfuscation {
	public static String getNamespacedID(String id) {
		String trimmed = id.trim().toLowerCase(Locale.ROOT);
		return trimmed.contains(":") ? trimmed : "minecraft:" + trimmed;
	}

	private InvTweaksObfuscation() {}
}
