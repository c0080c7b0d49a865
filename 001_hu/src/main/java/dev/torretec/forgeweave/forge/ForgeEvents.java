/*
 * Holds a shared PortBus with a null group, so its group() always throws.
 */
package dev.torretec.forgeweave.forge;

public final class ForgeEvents {
	public static final PortBus EVENT_BUS = new PortBus(null);

	private ForgeEvents() {}
}
