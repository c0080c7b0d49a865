/*
 * Pins the chunk holding a fixture block with a forced ticket of radius two and blocks the server
 * thread until that chunk's entities are both loaded and ticking. It then confirms this with a
 * throwaway paper item that must be visible by UUID, by numeric id and by an area query, and must
 * disappear from all three once discarded. Waits run through `managedBlock` and poll chunk tasks
 * inline, so everything must happen on the server thread, under one 45-second deadline. Each
 * attempt, passed or failed, is appended to a static list that is rewritten in full to a JSON
 * report under `qa`. The caller owns the returned `Lease` and releases the ticket by closing it;
 * on failure `acquire` closes it itself.
 */
package hu.belnevik.futurepreservation.trident;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Proves and pins fixture chunks through the native chunk holder lifecycle. */
public final class NativeFixtureChunks {
    /**
     * Reflective handle to the level's private `entityManager`, resolved once at class load; a
     * missing field surfaces as `ExceptionInInitializerError` on first use of the class.
     */
    private static final Field ENTITY_MANAGER = entityManagerField();
    /**
     * Every readiness entry recorded since class load, in order; it is only appended to and backs
     * the whole report.
     */
    private static final List<Map<String, Object>> READINESS = new ArrayList<>();

    /**
     * Holds the forced ticket for one chunk until closed; `readiness` is filled in by `acquire`
     * while the chunk is prepared.
     */
    public static final class Lease implements AutoCloseable {
        private final ServerLevel level;
        private final ChunkPos pos;
        private boolean closed;
        private final Map<String, Object> readiness = new LinkedHashMap<>();

        private Lease(ServerLevel level, ChunkPos pos) {
            this.level = level;
            this.pos = pos;
        }

        /**
         * Read-only view over the live map, so it still reflects entries `acquire` adds after this
         * is called.
         */
        public Map<String, Object> readiness() {
            return Collections.unmodifiableMap(readiness);
        }

        @Override
        public void close() {
            // The flag makes repeated closes no-ops; the ticket type, position and radius of 2
            // must match those used in `acquire` so that the same ticket is removed.
            if (!closed) {
                closed = true;
                level.getChunkSource().removeTicketWithRadius(TicketType.FORCED, pos, 2);
            }
        }
    }

    public static Lease acquire(ServerLevel level, BlockPos pos) {
        // `managedBlock` and `pollTask` run queued server work inline, which is only meaningful on
        // the server thread.
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Native fixture chunks require the server thread");
        }
        ChunkPos chunkPos = ChunkPos.containing(pos);
        Lease lease = new Lease(level, chunkPos);
        ServerChunkCache chunkSource = level.getChunkSource();
        long startTime = System.nanoTime();
        // A single deadline, 45,000,000,000 ns = 45 s, is shared by every wait below, so the total
        // wait is bounded rather than each stage.
        long deadline = startTime + 45_000_000_000L;
        lease.readiness.put("chunk_x", chunkPos.x());
        lease.readiness.put("chunk_z", chunkPos.z());
        lease.readiness.put("block", pos.toShortString());
        lease.readiness.put("dimension", level.dimension().toString());
        try {
            // Keep a forced radius-two region alive around the fixture chunk.
            CompletableFuture<?> future = chunkSource.addTicketAndLoadWithRadius(TicketType.FORCED, chunkPos, 2);
            // `await` gives up at the deadline by throwing; `join` then rethrows any exceptional
            // completion of the ticket load.
            await(level, future, deadline);
            future.join();

            // Once the ticket load finishes, the holder must be in the updating map under the
            // packed chunk key; null means it never appeared.
            ChunkHolder holder = chunkSource.chunkMap.getUpdatingChunkIfPresent(chunkPos.pack());
            if (holder == null) {
                throw new IllegalStateException("Missing native fixture ChunkHolder " + chunkPos);
            }
            // A finished ticket load does not imply entity ticking, so the holder's entity-ticking
            // future is awaited separately.
            CompletableFuture<ChunkResult<LevelChunk>> ticking = holder.getEntityTickingChunkFuture();
            await(level, ticking, deadline);
            ChunkResult<LevelChunk> tickingResult = ticking.join();
            if (!tickingResult.isSuccess()) {
                throw new IllegalStateException("Fixture chunk is not ENTITY_TICKING: " + tickingResult.getError());
            }

            PersistentEntitySectionManager<Entity> entityManager = entityManager(level);
            lease.readiness.put("entity_ticking_chunk_future_success", true);
            // Snapshotted before draining, to show whether the entity manager had already caught
            // up when the future completed.
            lease.readiness.put("manager_loaded_immediately_after_future", level.areEntitiesLoaded(chunkPos.pack()));
            lease.readiness.put("manager_ticking_immediately_after_future", entityManager.isTicking(chunkPos));
            // One-element array so the lambda can count loop passes.
            int[] drains = {0};
            level.getServer().managedBlock(() -> {
                // Drain chunk tasks and pending entity loads until the section is loaded and ticking or time runs out.
                chunkSource.pollTask();
                entityManager.processPendingLoads();
                drains[0]++;
                return level.areEntitiesActuallyLoadedAndTicking(chunkPos) || System.nanoTime() >= deadline;
            });
            lease.readiness.put("native_loading_inbox_drains", drains[0]);
            lease.readiness.put("manager_loaded_before_probe", level.areEntitiesLoaded(chunkPos.pack()));
            lease.readiness.put("manager_ticking_before_probe", entityManager.isTicking(chunkPos));
            // The drain loop also exits at the deadline, so the loaded-and-ticking state is
            // checked again here.
            if (!level.areEntitiesActuallyLoadedAndTicking(chunkPos)) {
                throw new IllegalStateException(
                        "Timed out awaiting native entity-section LOADED/TICKING visibility for " + chunkPos);
            }
            verifyItemQuery(level, pos, lease.readiness);
            lease.readiness.put("elapsed_ms", (System.nanoTime() - startTime) / 1_000_000L);
            lease.readiness.put("passed", true);
            record(lease.readiness);
            return lease;
        } catch (Throwable e) {
            lease.readiness.put("passed", false);
            lease.readiness.put("error", e.toString());
            record(lease.readiness);
            lease.close();
            throw e;
        }
    }

    /**
     * A readiness probe: spawns paper at the block centre with no gravity and an unreachable
     * pickup delay, so it neither falls out of the query box nor gets picked up. The box is the
     * probe's bounds grown by 0.125. Ready means it was added, both lookups return this very
     * instance, and the query finds exactly it once.
     */
    private static void verifyItemQuery(
            ServerLevel level, BlockPos pos, Map<String, Object> readiness) {
        Vec3 center = Vec3.atCenterOf(pos);
        ItemEntity probe = new ItemEntity(
                level, center.x, center.y, center.z, new ItemStack(Items.PAPER));
        probe.setNoGravity(true);
        probe.setPickUpDelay(Integer.MAX_VALUE);
        AABB box = probe.getBoundingBox().inflate(0.125D);
        try {
            boolean added = level.addFreshEntity(probe);
            boolean uuid = level.getEntity(probe.getUUID()) == probe;
            boolean id = level.getEntity(probe.getId()) == probe;
            List<ItemEntity> found = level.getEntitiesOfClass(ItemEntity.class, box, entity -> entity == probe);
            readiness.put("probe_uuid", probe.getUUID().toString());
            readiness.put("probe_entity_id", probe.getId());
            readiness.put("native_probe_addFreshEntity", added);
            readiness.put("native_probe_uuid_lookup", uuid);
            readiness.put("native_probe_id_lookup", id);
            readiness.put("native_item_entity_section_query_count", found.size());
            if (!added || !uuid || !id || found.size() != 1 || found.getFirst() != probe) {
                throw new IllegalStateException("Native ItemEntity section query is not ready for fixture " + pos);
            }
        } finally {
            // Runs even when the checks fail. The probe must then be gone from the UUID lookup,
            // the id lookup and the section query. A throw here replaces any exception from the
            // try block.
            probe.discard();
            boolean removed = level.getEntity(probe.getUUID()) == null && level.getEntity(probe.getId()) == null
                    && level.getEntitiesOfClass(ItemEntity.class, box, entity -> entity == probe).isEmpty();
            readiness.put("native_probe_discard_removed_from_lookup_and_section_query", removed);
            if (!removed) {
                throw new IllegalStateException("Native fixture readiness probe did not cleanly leave entity storage");
            }
        }
    }

    private static Field entityManagerField() {
        try {
            Field field = ServerLevel.class.getDeclaredField("entityManager");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static PersistentEntitySectionManager<Entity> entityManager(ServerLevel level) {
        try {
            // Unchecked cast of the reflected field value; access failures become
            // `IllegalStateException`.
            return (PersistentEntitySectionManager<Entity>) ENTITY_MANAGER.get(level);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void record(Map<String, Object> entry) {
        // A copy is stored, so later changes to the lease map do not alter entries that are
        // already recorded.
        READINESS.add(new LinkedHashMap<>(entry));
        try {
            Files.createDirectories(Path.of("qa"));
            // The overall flag is true only when every recorded entry has `passed` set to
            // `Boolean.TRUE`.
            boolean passed = READINESS.stream().allMatch(value -> Boolean.TRUE.equals(value.get("passed")));
            // The whole report is rebuilt and overwrites the file on every call, at a path
            // relative to the working directory.
            String json = new GsonBuilder().setPrettyPrinting().create()
                    .toJson(Map.of("leases", READINESS, "passed", passed));
            Files.writeString(Path.of("qa/legacy-preservation-fixture-chunk-readiness.json"), json,
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void await(ServerLevel level, CompletableFuture<?> future, long deadline) {
        // Each pass runs one pending chunk task; the loop ends when the future completes or the
        // deadline passes.
        level.getServer().managedBlock(() -> {
            level.getChunkSource().pollTask();
            return future.isDone() || System.nanoTime() >= deadline;
        });
        if (!future.isDone()) throw new IllegalStateException("Timed out preparing native entity-ticking fixture chunk");
    }

    private NativeFixtureChunks() {}
}
