/*
 * Tracks whether the Ancient Cavern dimension's single authored instance is complete and may be
 * entered, using a pending-request queue. install registers a handler that validates requests
 * through envelope and finishes them through complete, and requestEntry enqueues the one bootstrap
 * request while its state is unknown. complete sets a persisted flag only when structure authority
 * reports completion, there is no abyssal conflict, and the geometry matches before and after a
 * reservation is held. Every path first requires installed bindings, the aoa3:ancient_cavern
 * dimension and an approved profile, and the persisted data is tied to the world seed and layout
 * hash.
 */
package hu.belnevik.aoa.ancientcavern;

import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Tracks readiness of the complete original Ancient Cavern instance. */
public final class AncientCavernReadiness {
    public static final String KIND = "aoa3:ancient_cavern_instance_readiness_v1";
    public static final String REVISION = "original-aoa3.3.6-ancient-cavern-instance-1";
    public static final BlockPos ORIGIN = new BlockPos(0, 18, 0);
    /**
     * This Bindings is the readiness record declared below, not AncientCavernLayout.Bindings.
     */
    private static Bindings bindings;

    public enum EntryState { READY, WAITING, REJECTED }

    public interface QueueRegistration {
        void register(String kind, QuarkPending.Handler handler,
                BiPredicate<ServerLevel, QuarkPending.Request> envelope);
    }

    public record Bindings(
            Predicate<ServerLevel> approvedProfile,
            QueueRegistration queue) {
        public Bindings {
            Objects.requireNonNull(approvedProfile);
            Objects.requireNonNull(queue);
        }
    }

    /**
     * Only one install is accepted. bindings is assigned before registering, so the handler's
     * envelope check can pass as soon as the queue calls it.
     */
    public static synchronized void install(Bindings values) {
        if (bindings != null) {
            throw new IllegalStateException("Duplicate Ancient Cavern readiness owner");
        }
        bindings = values;
        values.queue().register(KIND, new QuarkPending.Handler() {
            @Override public boolean validate(ServerLevel level, QuarkPending.Request request) {
                return AncientCavernReadiness.envelope(level, request);
            }
            @Override public int commit(ServerLevel level, QuarkPending.Request request) {
                return AncientCavernReadiness.complete(level, request);
            }
        }, AncientCavernReadiness::envelope);
    }

    private static boolean realm(ServerLevel level) {
        return level.dimension().identifier().equals(Identifier.parse("aoa3:ancient_cavern"));
    }

    /**
     * Guards every readiness query and commit, throwing when called off the server thread.
     */
    private static void main(ServerLevel level) {
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Instance readiness only on server thread");
        }
    }

    /**
     * Built only from constants, the layout hash and the level seed, so envelope can compare a
     * queued request with a fresh one. A change to REVISION or the hash makes earlier requests
     * fail that comparison.
     */
    public static QuarkPending.Request request(ServerLevel level) {
        CompoundTag payload = new CompoundTag();
        payload.putInt("format", 1);
        payload.putString("revision", REVISION);
        payload.putString("layout_sha256", AncientCavernLayout.LAYOUT_SHA256);
        return new QuarkPending.Request(KIND, ORIGIN, level.getSeed(), payload, AncientCavernLayout.BOUNDS);
    }

    public static boolean envelope(ServerLevel level, QuarkPending.Request request) {
        // The null check on bindings comes first, so calls made before install return false
        // instead of throwing.
        return bindings != null && realm(level) && bindings.approvedProfile().test(level) && request.equals(request(level));
    }

    /**
     * Entry needs the persisted completion flag and a READY bootstrap state, not just one of them.
     */
    public static boolean entryReady(ServerLevel level) {
        main(level);
        return bindings != null && realm(level) && bindings.approvedProfile().test(level)
                && data(level).complete
                && QuarkPending.bootstrapState(level, request(level))
                == QuarkPending.BootstrapState.READY;
    }

    /** Enqueues missing readiness and reports whether entry is ready, pending or rejected. */
    public static EntryState requestEntry(ServerLevel level) {
        main(level);
        if (bindings == null || !realm(level) || !bindings.approvedProfile().test(level)) {
            return EntryState.REJECTED;
        }
        QuarkPending.Request request = request(level);
        QuarkPending.BootstrapState state = QuarkPending.bootstrapState(level, request);
        if (state == QuarkPending.BootstrapState.REJECTED) return EntryState.REJECTED;
        if (state == QuarkPending.BootstrapState.READY) {
            // The queue reports READY but the persisted flag or a profile check disagrees, and
            // that is treated as rejection rather than waiting.
            return entryReady(level) ? EntryState.READY : EntryState.REJECTED;
        }
        // Only UNKNOWN enqueues. Other in-progress states wait without adding a second request.
        if (state == QuarkPending.BootstrapState.UNKNOWN) {
            QuarkPending.enqueueBootstrap(level, KIND, ORIGIN, level.getSeed(),
                    request.payload(), request.bounds());
        }
        return EntryState.WAITING;
    }

    /**
     * Runs during generation and has no server-thread check. An unapproved level throws instead of
     * letting the chunk generate unobserved.
     */
    public static void observe(WorldGenLevel chunk, BlockPos pos) {
        if (bindings == null || !realm(chunk.getLevel()) || !bindings.approvedProfile().test(chunk.getLevel())) {
            throw new IllegalStateException("Unapproved Ancient Cavern generation profile");
        }
        QuarkPending.observeFreshChunk(chunk, pos);
    }

    private static int complete(ServerLevel level, QuarkPending.Request request) {
        main(level);
        // A return of 0 means not completed yet. While the queue is admitting, commits are
        // deferred.
        if (!envelope(level, request) || QuarkPending.admitting(level)) return 0;
        Completion data = data(level);
        // Once the flag is set, later commits return 1 without checking the world again.
        if (data.complete) return 1;
        if (!StructureAuthority.current(level).complete()
                || StructureAuthority.abyssalFeatureConflict(level, AncientCavernLayout.BOUNDS)
                || !geometryMatches(level)) return 0;
        var reservation = AuxiliaryReservations.reserveFullyGenerated(level,
                "aoa3:ancient_cavern/original-instance", AncientCavernLayout.BOUNDS);
        // Geometry is checked again once the reservation is held.
        if (reservation.isEmpty() || !geometryMatches(level)) return 0;
        // The flag is saved before the reservation is completed, and a failed commit returns 0
        // without setting it.
        data.complete = true;
        data.setDirty();
        AuxiliaryReservations.complete(level.getServer(), reservation.get().id());
        return 1;
    }

    /** Verifies every authored block and the bound species of each source spawner. */
    public static boolean geometryMatches(ServerLevel level) {
        // Checks all 25,978 cells, comparing full states, including the iron-bar connections
        // computed by AncientCavernLayout.state. Blocks inside BOUNDS that no cell covers are not
        // checked.
        for (AncientCavernLayout.Cell cell : AncientCavernLayout.cells().values()) {
            if (!level.getBlockState(cell.position()).equals(AncientCavernLayout.state(cell))) return false;
            BlockEntity entity = level.getBlockEntity(cell.position());
            if (AncientCavernLayout.isSourceSpawner(cell.position())) {
                if (!(entity instanceof SpawnerBlockEntity spawner)) return false;
                // The spawner's saved SpawnData must name the registry key of the species bound
                // for that cell.
                Optional<SpawnData> data = spawner.saveWithFullMetadata(level.registryAccess())
                        .read("SpawnData", SpawnData.CODEC);
                if (data.isEmpty() || !data.get().getEntityToSpawn().getStringOr("id", "").equals(
                        BuiltInRegistries.ENTITY_TYPE.getKey(AncientCavernLayout.spawner(cell)).toString())) return false;
            } else if (entity != null) {
                return false;
            }
        }
        return true;
    }

    private static Completion data(ServerLevel level) {
        // The first access stamps the current seed and marks the data for saving. Later accesses
        // throw if the seed differs, so completion never carries over to another world seed.
        Completion data = level.getDataStorage().computeIfAbsent(Completion.TYPE);
        if (!data.bound) {
            data.bound = true;
            data.seed = level.getSeed();
            data.setDirty();
        }
        if (data.seed != level.getSeed()) {
            throw new IllegalStateException("Original Ancient Cavern seed changed");
        }
        return data;
    }

    public static final class Completion extends SavedData {
        static final SavedDataType<Completion> TYPE = new SavedDataType<>(
                Identifier.parse("aoa3:ancient_cavern_original_instance"),
                Completion::new, CompoundTag.CODEC.xmap(Completion::read, Completion::write), null);
        boolean bound;
        boolean complete;
        long seed;

        /**
         * Rejects saved data whose revision or layout hash differs, so a changed layout can never
         * reuse an earlier completion flag. Missing flags read as false and a missing seed reads
         * as 0.
         */
        static Completion read(CompoundTag tag) {
            if (!tag.getStringOr("revision", "").equals(REVISION)
                    || !tag.getStringOr("layout_sha256", "").equals(AncientCavernLayout.LAYOUT_SHA256)) {
                throw new IllegalStateException("Ancient Cavern source witness changed");
            }
            Completion data = new Completion();
            data.bound = tag.getBooleanOr("bound", false);
            data.complete = tag.getBooleanOr("complete", false);
            data.seed = tag.getLongOr("world_seed", 0L);
            return data;
        }

        /**
         * Writes the same witness fields that read checks, so saved data is always read back
         * successfully under unchanged constants.
         */
        CompoundTag write() {
            CompoundTag tag = new CompoundTag();
            tag.putString("revision", REVISION);
            tag.putString("layout_sha256", AncientCavernLayout.LAYOUT_SHA256);
            tag.putBoolean("bound", bound);
            tag.putBoolean("complete", complete);
            tag.putLong("world_seed", seed);
            return tag;
        }
    }

    private AncientCavernReadiness() {}
}
