/*
 * Runs the Darklands setup in a fixed order: material gap, materials, idol, then structures, with
 * the loading context passed to the first and last.
 */
package hu.belnevik.abyssal.forge;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class NativeDarklandsBootstrap {
	public static void register(FMLJavaModLoadingContext context) {
		NativeMaterialGap.register(context);
		NativeDarklandsMaterials.register();
		NativeDarklandsIdol.register();
		NativeDarklandsStructures.register(context);
	}

	private NativeDarklandsBootstrap() {}
}
