/*
 * Keeps every chunk column of a box, padded by 8, loaded under a ticket shared through per-level
 * reference counts. It adds a few chunks per poll until all are full, and close releases exactly
 * the chunks this instance took.
 */
package hu.belnevik.structureauthority;

import hu.belnevik.battletowers.TowerSafety;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Loads every chunk of a box padded by 8 blocks under reference-counted
 * tickets. The window is only valid while the structure certificate taken
 * at construction still matches.
 */
public final class PaddedVolumePreloader implements AutoCloseable {
    /**
     * TYPE.get() resolves only after TICKETS has been registered on the mod event bus.
     */
    static final DeferredRegister<TicketType> TICKETS =
            DeferredRegister.create(Registries.TICKET_TYPE, "structureauthority");
    static final RegistryObject<TicketType> TYPE = TICKETS.register("volume_preload",
            () -> new TicketType(0L, 10));
    /**
     * Counts owners per chunk in each level, so overlapping preloaders share one ticket. The weak
     * keys let an unloaded level's entry disappear.
     */
    private static final Map<ServerLevel, Map<ChunkPos, Integer>> LEASES = new WeakHashMap<>();
    private final ServerLevel level;
    private final BoundingBox padded;
    private final TowerSafety.Snapshot certificate;
    private final List<ChunkPos> chunks = new ArrayList<>();
    /**
     * Holds only the chunks actually leased, which can be fewer than chunks if polling stopped
     * early, so close decrements exactly these.
     */
    private final List<ChunkPos> held = new ArrayList<>();
    private final List<CompletableFuture<?>> futures = new ArrayList<>();
    /**
     * Indexes the next chunk in chunks to request.
     */
    private int requested;
    private boolean closed;

    public PaddedVolumePreloader(ServerLevel level, BoundingBox box) {
        StructureAuthority.main(level.getServer());
        this.level = level;
        this.padded = Volumes.pad(box, 8);
        this.certificate = StructureAuthority.current(level);
        if (!certificate.complete()) throw new IllegalStateException("Unknown finite structure coverage");
        // For a padded x range of -24..24, floorDiv gives columns -2..1, which is 4 columns.
        int minX = Math.floorDiv(padded.minX(), 16), maxX = Math.floorDiv(padded.maxX(), 16);
        int minZ = Math.floorDiv(padded.minZ(), 16), maxZ = Math.floorDiv(padded.maxZ(), 16);
        long area = ((long) maxX - minX + 1L) * ((long) maxZ - minZ + 1L);
        // 4,096 columns is, for example, a 64-by-64 chunk area; a larger area is refused before
        // anything is loaded.
        if (area <= 0L || area > 4_096L) throw new IllegalArgumentException("Padded prefetch work limit: placement refused");
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) chunks.add(new ChunkPos(x, z));
    }

    public BoundingBox padded() { return Volumes.copy(padded); }
    public TowerSafety.Snapshot certificate() { return certificate; }
    public int totalChunks() { return chunks.size(); }

    /**
     * Requests at most budget new chunks per call. It returns true only after every chunk has been
     * requested, every future is done, the certificate still matches and the whole padded box is
     * loaded. It returns false after close.
     */
    public boolean poll(int budget) {
        StructureAuthority.main(level.getServer());
        if (closed) return false;
        if (budget < 1) throw new IllegalArgumentException("Positive request budget required");
        // A changed certificate invalidates the window, so leases are dropped at once.
        if (!StructureAuthority.stillMatches(level, certificate)) { close(); return false; }
        try {
            int end = (int) Math.min(chunks.size(), (long) requested + budget);
            while (requested < end) {
                ChunkPos chunk = chunks.get(requested++);
                Map<ChunkPos, Integer> owners = LEASES.computeIfAbsent(level, ignored -> new HashMap<>());
                int count = owners.getOrDefault(chunk, 0);
                // The ticket is added only for a chunk's first owner.
                if (count == 0) level.getChunkSource().addTicketWithRadius(TYPE.get(), chunk, 0);
                owners.put(chunk, count + 1);
                held.add(chunk);
                futures.add(level.getChunkSource().getChunkFuture(chunk.x(), chunk.z(),
                        ChunkStatus.FULL, true));
            }
            if (requested != chunks.size() || futures.stream().anyMatch(future -> !future.isDone()))
                return false;
            // join rethrows any exceptional completion, which the catch turns into close plus
            // rethrow.
            for (CompletableFuture<?> future : futures) future.join();
            return StructureAuthority.stillMatches(level, certificate)
                    && StructureAuthority.allLoaded(level, padded);
        } catch (RuntimeException failure) {
            close();
            throw failure;
        }
    }

    static int leasesForQa(ServerLevel level, ChunkPos chunk) {
        StructureAuthority.main(level.getServer());
        return LEASES.getOrDefault(level, Map.of()).getOrDefault(chunk, 0);
    }

    /**
     * A second call returns at once, so releasing twice can't drive the counts below zero.
     */
    @Override public void close() {
        StructureAuthority.main(level.getServer());
        if (closed) return;
        closed = true;
        Map<ChunkPos, Integer> owners = LEASES.get(level);
        if (owners == null) return;
        for (ChunkPos chunk : held) {
            int count = owners.getOrDefault(chunk, 0);
            // The ticket is removed when the last owner leaves.
            if (count <= 1) {
                owners.remove(chunk);
                level.getChunkSource().removeTicketWithRadius(TYPE.get(), chunk, 0);
            } else owners.put(chunk, count - 1);
        }
        // An emptied level entry is removed.
        if (owners.isEmpty()) LEASES.remove(level);
        held.clear();
    }
}
