/*
 * Returns true only when furnace tracking is off and the line's first whitespace-separated word is
 * "furnace".
 */
package hu.belnevik.qol.recipes;

public final class ClientDiagnosticPolicy {
		public static boolean localZeroFurnace(String line, boolean furnaceTracking) {
				if (furnaceTracking) return false;
				String[] parts = line.strip().split("\\s+", 2);
				return parts[0].equals("furnace");
		}

		private ClientDiagnosticPolicy() {}
}
