/*
 * Holds a replaceable shift-state query that reports false until it is reassigned.
 */
package dev.torretec.forgeweave.forge;

import java.util.function.BooleanSupplier;

public final class PortInput {
	public static BooleanSupplier shift = () -> false;

	private PortInput() {}
}
