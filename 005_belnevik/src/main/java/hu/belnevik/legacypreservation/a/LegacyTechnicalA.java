/*
 * Mod entry point that builds the policy network channel when the mod is constructed. If a system
 * property is set, it also registers a server-start listener that runs the server-side checks.
 */
package hu.belnevik.legacypreservation.a;

import hu.belnevik.legacypreservation.a.client.LegacyTechnicalAClientChecks;

import net.minecraft.client.Minecraft;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.SimpleChannel;

/** Legacy policy transport and small value-only corrections. */
@Mod("hexxit26_legacy_a")
public final class LegacyTechnicalA {
    public static final String ID = "hexxit26_legacy_a";
    public static final int ANVIL_NAME_LIMIT = 256;
    public static final int POLICY_PROTOCOL = 1;
    /**
     * An exact test, so a peer reporting any protocol other than 1 is not accepted on this
     * channel.
     */
    public static final Channel.VersionTest POLICY_VERSION = Channel.VersionTest.exact(POLICY_PROTOCOL);
    /**
     * Stays null until the mod constructor runs; the client checks read it to test negotiation.
     */
    public static SimpleChannel POLICY_CHANNEL;

    public LegacyTechnicalA(FMLJavaModLoadingContext context) {
        POLICY_CHANNEL = ChannelBuilder
                .named("hexxit26_legacy_a:policy")
                .networkProtocolVersion(POLICY_PROTOCOL)
                .acceptedVersions(POLICY_VERSION)
                .simpleChannel();
        // Boolean.getBoolean is true only when the JVM system property is set to the text "true",
        // ignoring case.
        if (Boolean.getBoolean("hexxit26.legacy.a.server.qa")) {
            ServerStartedEvent.BUS.addListener(event -> LegacyTechnicalAChecks.runServer(event.getServer()));
        }
        // The reload checks read back, in a later start, the fixture runServer wrote.
        if (Boolean.getBoolean("hexxit26.legacy.a.server.reload.qa")) {
            ServerStartedEvent.BUS.addListener(event -> LegacyTechnicalAChecks.runServerReload(event.getServer()));
        }
        // The client checks run once, 100 ticks after the client has loaded into a world.
        if (FMLEnvironment.dist.isClient() && Boolean.getBoolean("hexxit26.legacy.a.client.qa")) {
            int[] warmup = {0};
            TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
                Minecraft minecraft = Minecraft.getInstance();
                if (warmup[0] >= 0 && minecraft.player != null && minecraft.level != null
                        && minecraft.player.connection.hasClientLoaded() && ++warmup[0] >= 100) {
                    warmup[0] = -1;
                    LegacyTechnicalAClientChecks.runClient(minecraft);
                }
            });
        }
    }
}
