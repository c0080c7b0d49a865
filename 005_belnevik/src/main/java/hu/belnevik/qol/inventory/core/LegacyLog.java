/*
 * Sends warnings and errors to the platform logger LegacyInventory at WARNING level. Info messages
 * are dropped, and isEnabled always returns false.
 */
package hu.belnevik.qol.inventory.core;

public final class LegacyLog {
	public boolean isEnabled(Object ignored) {
		return false;
	}

	public void info(String ignored) {}

	public void warn(String message) {
		System.getLogger("LegacyInventory").log(System.Logger.Level.WARNING, message);
	}

	public void error(String message) {
		warn(message);
	}
}
