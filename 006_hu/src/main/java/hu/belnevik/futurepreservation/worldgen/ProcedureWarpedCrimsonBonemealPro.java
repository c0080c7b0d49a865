/*
 * Takes a dependency map and ignores it, since the method body is empty.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureWarpedCrimsonBonemealPro {

	public static void executeProcedure(HashMap<String, Object> dependencies) {
	}
}
