/*
 * Holds one immutable, validated set of network, movement, reach and client-feature settings
 * behind a volatile reference. load and reload swap that reference under a lock, and readers call
 * get with no locking. The static decision helpers always compare against whichever Values is
 * current at the moment they are called.
 */
package hu.belnevik.legacytechnical;

import com.google.gson.Gson;

import io.netty.handler.codec.DecoderException;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Configuration and pure decisions for the shared technical timeout, size,
 * movement and reach policy.
 */
public final class TechnicalPolicy {
    /**
     * Gives every tunable a typed field; the compact constructor rejects out-of-range
     * combinations, so any existing instance is usable as-is.
     */
    public record Values(
            int loginTimeoutTicks,
            int readTimeoutSeconds,
            int keepAliveIntervalSeconds,
            int packetSizeLimit,
            long nbtReadQuota,
            double maxPlayerSpeed,
            double maxPlayerElytraSpeed,
            double maxVehicleSpeed,
            double survivalBlockReach,
            double creativeBlockReach,
            double survivalEntityReach,
            double creativeEntityReach,
            boolean interpolateTargetBounds,
            double underwaterBoatBuoyancy,
            boolean separateDismountKey,
            boolean configurableNarratorKey,
            boolean oneFpsSliderStep) {
        /**
         * Any IllegalArgumentException raised here while load builds a Values surfaces as load's
         * IllegalStateException, and the previous policy stays in place.
         */
        public Values {
            // Packet size and NBT quota must each lie in 257..67,108,864 (1 << 26) inclusive.
            if (loginTimeoutTicks < 1 || readTimeoutSeconds < 1 || keepAliveIntervalSeconds < 1
                    || packetSizeLimit < 257 || packetSizeLimit > (1 << 26)
                    || nbtReadQuota < 257 || nbtReadQuota > (1L << 26)) {
                throw new IllegalArgumentException("Invalid technical timeout/size policy");
            }
            // isFinite rejects NaN and infinities; speeds below 1.0 are refused.
            for (double limit : new double[]{maxPlayerSpeed, maxPlayerElytraSpeed, maxVehicleSpeed}) {
                if (!Double.isFinite(limit) || limit < 1.0) throw new IllegalArgumentException("Invalid movement limit");
            }
            // Reach distances must lie within 0..64 inclusive.
            for (double reach : new double[]{survivalBlockReach, creativeBlockReach, survivalEntityReach, creativeEntityReach}) {
                if (!Double.isFinite(reach) || reach < 0.0 || reach > 64.0)
                    throw new IllegalArgumentException("Invalid reach");
            }
            // Buoyancy only has to be finite, so zero and negative values pass.
            if (!Double.isFinite(underwaterBoatBuoyancy))
                throw new IllegalArgumentException("Invalid boat buoyancy");
        }

        public long keepAliveMillis() {
            // Multiplying by 1000L widens to long before the product is formed, e.g. 15 gives
            // 15000.
            return keepAliveIntervalSeconds * 1000L;
        }

        /**
         * Derives the read timeout as a whole number of keep-alive intervals. A timeout shorter
         * than one interval becomes two intervals; otherwise it is rounded up to a multiple. With
         * interval 15: timeout 10 gives 30 s, 20 gives ((20+14)/15)*15 = 30 s, and 90 stays 90 s
         * (90000 ms).
         */
        public long readTimeoutMillis() {
            long interval = keepAliveIntervalSeconds;
            long grace = readTimeoutSeconds < interval
                    ? interval * 2L
                    : ((readTimeoutSeconds + interval - 1L) / interval) * interval;
            return grace * 1000L;
        }
    }

    /**
     * These are the defaults used when no config file exists; the reach and buoyancy values match
     * the record's field order.
     */
    public static final Values ORIGINAL = new Values(
            900, 90, 15, 16_777_216, 16_777_216L, 1.0e6D, 1.0e6D, 1.0e6D,
            4.5D, 5.0D, 3.0D, 3.5D, true, 0.023D, true, true, true);

    /**
     * volatile lets readers on any thread see a fully built record once it is swapped in.
     */
    private static volatile Values current = ORIGINAL;
    private static volatile Path configuredPath;

    public static Values get() {
        return current;
    }

    public static synchronized void load(Path path) {
        // The path is stored before reading, so reload retries the same file even after this load
        // throws.
        configuredPath = path;
        try {
            if (Files.exists(path)) {
                Values loaded = new Gson().fromJson(Files.readString(path), Values.class);
                // Gson yields null for an empty or whitespace-only file, which is treated as
                // invalid rather than silently kept.
                if (loaded == null) throw new IllegalArgumentException("Empty technical policy");
                current = loaded;
            } else {
                // Deleting the file and reloading resets to ORIGINAL.
                current = ORIGINAL;
            }
        } catch (Exception error) {
            throw new IllegalStateException("Invalid technical policy: " + path, error);
        }
    }

    public static synchronized void reload() {
        // Before the first load this does nothing.
        if (configuredPath != null) load(configuredPath);
    }

    public static boolean loginExpired(int ticks) {
        // The comparison is inclusive: with 900, tick 900 already counts as expired.
        return ticks >= get().loginTimeoutTicks();
    }

    public static boolean keepAliveExpired(long waitedMillis) {
        // The comparison is against the rounded grace from readTimeoutMillis, not the raw
        // readTimeoutSeconds.
        return waitedMillis >= get().readTimeoutMillis();
    }

    public static void validateUncompressedLength(int declaredLength) {
        // Zero is accepted; negative lengths and lengths over the limit raise DecoderException,
        // the Netty decode failure type.
        if (declaredLength < 0 || declaredLength > get().packetSizeLimit()) {
            throw new DecoderException("Invalid declared uncompressed size " + declaredLength
                    + "; maximum " + get().packetSizeLimit());
        }
    }

    private TechnicalPolicy() {
    }
}
