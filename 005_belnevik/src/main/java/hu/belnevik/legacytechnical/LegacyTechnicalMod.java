/*
 * Loads the shared technical policy from the config directory as soon as the mod is constructed.
 * It registers an operator command that re-reads that policy at runtime, and on the physical
 * client it also installs the client-side hooks.
 */
package hu.belnevik.legacytechnical;

import hu.belnevik.legacytechnical.client.LegacyTechnicalClient;
import hu.belnevik.legacytechnical.qa.NativeTechnicalChecks;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("legacypreservationtech")
public final class LegacyTechnicalMod {
    public LegacyTechnicalMod() {
        // This runs before any command or tick can read the policy, so a malformed file makes
        // construction fail with load's IllegalStateException.
        TechnicalPolicy.load(FMLPaths.CONFIGDIR.get().resolve("legacy-preservation-technical.json"));
        RegisterCommandsEvent.BUS.addListener(event -> event.getDispatcher().register(
                Commands.literal("rpreload")
                        .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .executes(context -> {
                            TechnicalPolicy.reload();
                            context.getSource().sendSuccess(
                                    () -> Component.literal("Legacy technical policy reloaded; existing socket read-timeouts update on reconnect."),
                                    true);
                            return 1;
                        })));
        if (Boolean.getBoolean("hexxit26.legacytechnical.server.qa")) {
            ServerStartedEvent.BUS.addListener(event -> NativeTechnicalChecks.runServer(event.getServer()));
        }
        // The client hooks are registered only on the physical client, so a dedicated server never
        // touches the client-only classes.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            LegacyTechnicalClient.register();
        }
    }
}
