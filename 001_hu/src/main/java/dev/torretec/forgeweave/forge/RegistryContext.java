/*
 * Supplies registry lookups. It returns the running server's registry access when a server exists,
 * and otherwise calls a client supplier. That supplier starts as lookups built from the built-in
 * registries and can be replaced through client.
 */
package dev.torretec.forgeweave.forge;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class RegistryContext {
	private static Supplier<HolderLookup.Provider> client = () -> RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

	public static void client(Supplier<HolderLookup.Provider> supplier) {
		client = supplier;
	}

	public static HolderLookup.Provider get() {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		return server != null ? server.registryAccess() : client.get();
	}

	private RegistryContext() {}
}
