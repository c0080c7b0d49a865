/*
 * Opens a server-side gate only after two start-up checks pass. When the server starts, a bundled
 * JSON resource is hashed with SHA-256 and compared to a fixed digest, and then
 * NativeDisruptionDependencies.verify runs against the live server. The shared flag becomes true
 * only when both succeed. Any exception leaves the flag false, stores its text for failure() and
 * logs it, and stopping the server closes the gate again. register() must run before the server
 * starts so that the listeners exist, and enabled() also requires every deity type to be ready in
 * NativeStatueDisruptions.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.EnergyEnum;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.apache.logging.log4j.LogManager;

/**
 * Keeps the freestanding risk path closed until the bundled risk certificate matches the accepted
 * SHA-256 and the server dependencies have been verified.
 */
public final class NativeDisruptionApproval {
    public static final boolean FREESTANDING_APPROVED = true;
    public static final String PREAPPROVAL_ARTIFACT = "7babd6694e6ddb8751e5aed88a160b8bd3cbb9cac5a626584b1f94e5295ad0ea";
    public static final String PREAPPROVAL_ACCEPTANCE_SHA256 = "beb2cf222a396925e1e83364b411df24d4ed8b219e0075bbde6cfd0bc14382cf";
    /**
     * volatile, so a read in enabled() on another thread sees the latest value written by the
     * event listeners.
     */
    private static volatile boolean dependenciesVerified;
    /**
     * Starts as a reason rather than empty, so failure() explains the closed gate before any
     * server has started.
     */
    private static String failure = "server dependencies not verified";

    public static String failure() { return failure; }

    /**
     * HexFormat.of() emits lower-case hex, so this is an exact, case-sensitive match against the
     * constant. Any exception, including a null array reaching digest, yields false instead of
     * propagating.
     */
    static boolean acceptedCertificate(byte[] certificate) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(certificate)).equals(PREAPPROVAL_ACCEPTANCE_SHA256);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void register() {
        ServerStartedEvent.BUS.addListener(event -> {
            // Cleared first so that a failed restart can never inherit a true flag from an earlier
            // run.
            dependenciesVerified = false;
            try {
                try (InputStream in = NativeDisruptionApproval.class.getResourceAsStream(
                        "/abyssalcraft/verification/risk-preapproval.json")) {
                    // A missing resource (null stream) and a digest mismatch throw the same
                    // exception, and the outer catch turns it into the failure text.
                    if (in == null || !acceptedCertificate(in.readAllBytes())) {
                        throw new IllegalStateException("missing/changed accepted risk certificate");
                    }
                }
                // The flag is set only after verify returns normally, and the failure text is
                // cleared in the same step.
                NativeDisruptionDependencies.verify(event.getServer()); dependenciesVerified = true; failure = "";
            } catch (Exception exception) { failure = String.valueOf(exception); LogManager.getLogger("AbyssalDisruptions").error("Freestanding PE remains closed: {}", failure); }
        });
        ServerStoppedEvent.BUS.addListener(event -> { dependenciesVerified = false; failure = "server stopped"; });
    }

    /**
     * Short-circuits, so ready is never consulted while dependencies are unverified.
     */
    public static boolean enabled() {
        return dependenciesVerified && Arrays.stream(EnergyEnum.DeityType.values()).allMatch(NativeStatueDisruptions::ready);
    }
    private NativeDisruptionApproval() { }
}
