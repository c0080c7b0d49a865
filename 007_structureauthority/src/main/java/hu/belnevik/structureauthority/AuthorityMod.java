/*
 * Mod entry point that ties the structure authority to server lifecycle events. Before start it
 * loads tower policy, runs the history preflight and inspects the catalogue, tainting history if
 * the catalogue is unverified. Once started it publishes authority from that catalogue and logs
 * each level's state. Resource reloads and template saves outside the catalogue taint the active
 * server's history, and stopping clears all state. Optional QA tick checks attach only when their
 * system properties are set.
 */
package hu.belnevik.structureauthority;

import com.mojang.logging.LogUtils;

import hu.belnevik.battletowers.TowerSafety;
import hu.belnevik.fnar.forge.AuthorityNaturalProbe;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("structureauthority")
public final class AuthorityMod {
	/**
	 * Set only at the end of about-to-start handling and cleared on stop, so taint calls outside
	 * that window do nothing. Volatile so a value set in one event handler is visible to calls on
	 * other threads.
	 */
	private static volatile MinecraftServer active;
	/**
	 * Catalogue from the about-to-start inspection, published once the server has started.
	 */
	private static volatile Catalog inspected;

	/** Taints the active server's history when a template is saved outside the
	 * audited resource catalogue. */
	public static void unknownTemplateHistory() {
		MinecraftServer server = active;
		if (server != null) WorldHistory.taintReload(server,
				"Structure template saved outside audited resource catalogue");
	}

	public AuthorityMod(FMLJavaModLoadingContext loader) {
		PaddedVolumePreloader.TICKETS.register(loader.getModBusGroup());
		TowerSafety.install(new CoverageCertificateProvider());
		NaturalTowers.register();
		// Boolean.getBoolean needs the property to equal "true", while the phase3 and towers
		// checks run whenever their property is set at all.
		if (Boolean.getBoolean("structureauthority.future.qa")) TickEvent.ServerTickEvent.Post.BUS
				.addListener(event -> FutureRuntimeChecks.tick(event.server()));
		if (System.getProperty("structureauthority.phase3.qa") != null) TickEvent.ServerTickEvent.Post.BUS
				.addListener(event -> Phase3RuntimeChecks.tick(event.server()));
		if (System.getProperty("structureauthority.towers.qa") != null)
			TickEvent.ServerTickEvent.Post.BUS
					.addListener(event -> NaturalTowerChecks.tick(event.server()));
		// Every reload invalidates cached authority, but history is tainted only while a server is
		// active.
		AddReloadListenerEvent.BUS.addListener(event -> {
			StructureAuthority.invalidate();
			MinecraftServer server = active;
			if (server != null) {
				WorldHistory.taintReload(server, "Resource reload changes historical generation scope");
			}
		});
		ServerAboutToStartEvent.BUS.addListener(event ->
				handleAboutToStart(event.getServer()));
		ServerStartedEvent.BUS.addListener(event -> {
			MinecraftServer server = event.getServer();
			RiskFireOrigins.load(server);
			// Publishes using the catalogue inspected before start; the log then shows at most
			// five error reasons per level.
			StructureAuthority.publish(server, inspected);
			for (var level : server.getAllLevels()) LogUtils.getLogger().info(
					"Structure authority {} complete={} reasons={} first={}",
					level.dimension().identifier(),
					StructureAuthority.current(level).complete(),
					StructureAuthority.errors(level).size(),
					StructureAuthority.errors(level).stream().limit(5).toList());
			if (Boolean.getBoolean("structureauthority.qa")) AuthorityChecks.run(server);
		});
		if (Boolean.getBoolean("structureauthority.natural.qa"))
			TickEvent.ServerTickEvent.Post.BUS.addListener(
					event -> AuthorityNaturalProbe.tick(event.server()));
		// Resets both fields to null so a later server in the same process starts without stale
		// state.
		ServerStoppedEvent.BUS.addListener(event -> {
			RiskFireOrigins.clear(event.getServer());
			StructureAuthority.invalidate();
			active = null;
			inspected = null;
		});
	}

	/** Inspects the catalogue before native chunks load; an unverified one taints
	 * the world history. */
	private static void handleAboutToStart(MinecraftServer server) {
		// Policy and history preflight precede inspection, and active is assigned last, so taints
		// from other listeners only reach a server whose catalogue was already inspected.
		NaturalTowerPolicy.load();
		WorldHistory.preflight(server);
		inspected = Catalog.inspect(server);
		if (!inspected.verified()) WorldHistory.taintReload(server,
				"Unverified catalogue before native chunks load");
		active = server;
	}
}
