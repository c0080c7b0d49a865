/*
 * Decides whether a pending Quark request to place an aoa3:ruined_frame in the overworld may go
 * ahead, judged by a fixed footprint around its origin. guard checks the request's exact shape and
 * yields the padded box. prepare requires every chunk under that box to be loaded, to be witnessed
 * by FreshRuniumOrigin and to be free of block entities and structures, with current coverage
 * permitting the box, and then starts a background prediction. permits and permitsAfterReservation
 * succeed only after that prediction returns true, and they recheck the chunks first.
 */
package hu.belnevik.aoa.runium;

import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.belnevik.structureauthority.Volumes;
import hu.hexxit.quark.QuarkPending;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class FreshRuinedFrameCoverage {
    public static final String KIND = "aoa3:ruined_frame";

    private final ServerLevel level;
    private final QuarkPending.Request request;
    private final BoundingBox padded;
    private final List<LevelChunk> witnessed;
    private final CurrentRuniumCoverage coverage;
    private final CompletableFuture<Boolean> predicted;

    /**
     * Accepts only a box that starts at the origin and spans 11 by 9 by 15 blocks, with the origin
     * at Y 10 to 19. For example, origin (100, 12, 200) needs bounds (100, 12, 200) to (110, 20,
     * 214). The box from Volumes.pad with 8 must then fit the build height and world border.
     */
    public static BoundingBox guard(
        ServerLevel level,
        QuarkPending.Request request
    ) {
        if (level.dimension() != Level.OVERWORLD
            || !KIND.equals(request.kind())
            || !level.getServer().isSameThread()) {
            return null;
        }
        BlockPos origin = request.origin();
        BoundingBox bounds = request.bounds();
        // The long arithmetic avoids int overflow, including Math.abs of Integer.MIN_VALUE.
        if (origin.getY() < 10
            || origin.getY() > 19
            || bounds.minX() != origin.getX()
            || bounds.minY() != origin.getY()
            || bounds.minZ() != origin.getZ()
            || bounds.maxX() != origin.getX() + 10L
            || bounds.maxY() != origin.getY() + 8L
            || bounds.maxZ() != origin.getZ() + 14L
            || Math.abs((long) origin.getX()) > 29_999_900L
            || Math.abs((long) origin.getZ()) > 29_999_900L) {
            return null;
        }
        BoundingBox padded = Volumes.pad(bounds, 8);
        return within(level, padded) ? padded : null;
    }

    public static FreshRuinedFrameCoverage prepare(
        ServerLevel level,
        QuarkPending.Request request,
        BoundingBox padded
    ) {
        BoundingBox expected = guard(level, request);
        // The caller's padded box must be exactly the one guard yields now.
        if (expected == null || !expected.equals(padded)) {
            return null;
        }

        List<LevelChunk> chunks = new ArrayList<>(9);
        // Shifting block coordinates right by 4 gives chunk columns; for example, minX 100 and
        // maxX 126 give columns 6 and 7. The capacity of 9 is only a starting size.
        for (int x = padded.minX() >> 4; x <= padded.maxX() >> 4; x++) {
            for (int z = padded.minZ() >> 4; z <= padded.maxZ() >> 4; z++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null
                    || !FreshRuniumOrigin.witnessed(level, chunk)
                    || protectedChunk(chunk)) {
                    return null;
                }
                chunks.add(chunk);
            }
        }

        // The padded footprint must be clear in the current world's coverage.
        CurrentRuniumCoverage coverage = CurrentRuniumCoverage.acquire(
            level,
            StructureAuthority.current(level)
        );
        if (coverage == null || !coverage.permitsNow(padded)) {
            return null;
        }
        // The chunk instances are copied so later checks compare against exactly the chunks seen
        // here.
        return new FreshRuinedFrameCoverage(
            level,
            request,
            padded,
            List.copyOf(chunks),
            coverage
        );
    }

    private FreshRuinedFrameCoverage(
        ServerLevel level,
        QuarkPending.Request request,
        BoundingBox padded,
        List<LevelChunk> witnessed,
        CurrentRuniumCoverage coverage
    ) {
        this.level = level;
        this.request = request;
        this.padded = padded;
        this.witnessed = witnessed;
        this.coverage = coverage;
        // Until this prediction completes with true, every permit check fails.
        this.predicted = CompletableFuture.supplyAsync(
            () -> coverage.predictClear(padded),
            Util.backgroundExecutor()
        );
    }

    public boolean done() {
        return predicted.isDone();
    }

    public boolean permits(ServerLevel level, QuarkPending.Request request) {
        return sameFootprint(level, request) && coverage.permitsNow(padded);
    }

    /**
     * Also requires an unfinished overworld reservation owned by KIND whose box equals the
     * unpadded request bounds. The coverage then judges the padded box with that reservation
     * counted.
     */
    public boolean permitsAfterReservation(
        ServerLevel level,
        QuarkPending.Request request,
        AuxiliaryReservations.Entry reservation
    ) {
        return reservation != null
            && !reservation.complete()
            && reservation.owner().equals(KIND)
            && reservation.dimension().equals("minecraft:overworld")
            && reservation.box().equals(request.bounds())
            && sameFootprint(level, request)
            && coverage.permitsAfterRuinedFrameReservation(
                padded,
                reservation.box()
            );
    }

    /**
     * Level and request are compared by identity. getNow's false fallback is never used, because
     * isDone is checked first and a cancelled future counts as exceptional.
     */
    private boolean sameFootprint(
        ServerLevel level,
        QuarkPending.Request request
    ) {
        if (level != this.level
            || request != this.request
            || !within(level, padded)
            || !predicted.isDone()
            || predicted.isCompletedExceptionally()
            || !Boolean.TRUE.equals(predicted.getNow(false))) {
            return false;
        }
        // The identity comparison rejects a column that was unloaded and reloaded, even if its
        // contents are unchanged.
        for (LevelChunk chunk : witnessed) {
            ChunkPos pos = chunk.getPos();
            if (level.getChunkSource()
                .getChunkNow(pos.x(), pos.z()) != chunk
                || !FreshRuniumOrigin.witnessed(level, chunk)
                || protectedChunk(chunk)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks both Y ends against the build height and the two opposite corners against the world
     * border.
     */
    private static boolean within(ServerLevel level, BoundingBox box) {
        return !level.isOutsideBuildHeight(box.minY())
            && !level.isOutsideBuildHeight(box.maxY())
            && level.getWorldBorder()
            .isWithinBounds(new BlockPos(box.minX(), box.minY(), box.minZ()))
            && level.getWorldBorder()
            .isWithinBounds(new BlockPos(box.maxX(), box.maxY(), box.maxZ()));
    }

    private static boolean protectedChunk(LevelChunk chunk) {
        return !chunk.getBlockEntitiesPos().isEmpty()
            || chunk.getAllStarts().values().stream().anyMatch(StructureStart::isValid)
            || chunk.getAllReferences().values().stream().anyMatch(set -> !set.isEmpty());
    }
}
