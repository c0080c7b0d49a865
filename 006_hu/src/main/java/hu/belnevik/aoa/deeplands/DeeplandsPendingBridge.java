/*
 * Connects Deeplands feature generation to the shared QuarkPending queue under a single kind
 * string. install registers a handler for that kind and returns the Admission used during
 * generation. inspect gates each placement on the dimension, the profile and the
 * StructureAuthority state, and retain encodes a selected batch and enqueues it. Later, the
 * handler's validate and commit decode that payload again and replay it through
 * DeeplandsWorldFeature. The replay uses a guard that re-checks authority and, for authored
 * structures, holds an AuxiliaryReservations entry from admit until complete. COUNTS tallies every
 * outcome, and install can succeed only once.
 */
package hu.belnevik.aoa.deeplands;

import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** The single shared-pending adapter for Deeplands world features; installing it twice fails. */
public final class DeeplandsPendingBridge {
    /**
     * Batches are both enqueued and handled under this kind, so the two sides match only while
     * they use this same string.
     */
    public static final String KIND = "aoa3:deeplands_original_unit_v1";
    /**
     * Counters keyed by outcome, such as "enqueued", "reservation_rejected" or "completed_" plus
     * the batch kind. Each entry is created on first use and is never removed here.
     */
    public static final ConcurrentHashMap<String, LongAdder> COUNTS = new ConcurrentHashMap<>();
    private static boolean installed;

    public interface ApprovedProfile { boolean matches(ServerLevel level); }

    static void count(String key) { COUNTS.computeIfAbsent(key, ignored -> new LongAdder()).increment(); }

    public static synchronized DeeplandsWorldFeature.Admission install(
            ApprovedProfile profile, Set<Block> terrainBlocks) {
        // Checked before any argument, so a second call fails even when its arguments differ.
        if (installed) throw new IllegalStateException("Duplicate Deeplands persistent queue adapter");
        Objects.requireNonNull(profile);
        // Copied once, so later edits to the caller's set do not change what commit treats as
        // natural terrain.
        Set<Block> natural = Set.copyOf(terrainBlocks);
        if (!natural.contains(DeeplandsBlocks.DEEPLANDS_STONE.get())) {
            throw new IllegalArgumentException("Exact native DeepStone absent from Deeplands terrain admission set");
        }
        QuarkPending.registerKind(KIND, new QuarkPending.Handler() {
            @Override public boolean validate(ServerLevel level, QuarkPending.Request request) {
                // An unsupported level rejects the request before its payload is decoded.
                if (!realm(level) || !profile.matches(level)) { count("unsupported_profile"); return false; }
                var batch = DeeplandsSelectedCodec.decode(level.registryAccess().lookupOrThrow(Registries.BLOCK), request.payload());
                // The decoded batch must agree exactly with the origin and bounds stored on the
                // request, otherwise validation fails.
                return batch.origin().equals(request.origin()) && batch.bounds().equals(request.bounds());
            }

            @Override public int commit(ServerLevel level, QuarkPending.Request request) {
                var batch = DeeplandsSelectedCodec.decode(level.registryAccess().lookupOrThrow(Registries.BLOCK), request.payload());
                return DeeplandsWorldFeature.replay(level, batch, new DeeplandsWorldFeature.FinalPhaseGuard() {
                    // Reservation taken by admit and released by complete. A new guard is built
                    // for each commit, so reservations never leak between batches.
                    AuxiliaryReservations.Entry held;
                    @Override public boolean canWrite(ServerLevel l, BlockPos p) { return QuarkPending.canWrite(l, p); }
                    @Override public boolean natural(BlockState state) {
                        return state.isAir() || natural.contains(state.getBlock());
                    }
                    @Override public boolean admit(ServerLevel l, BoundingBox box, DeeplandsWorldFeature.Purpose purpose) {
                        // Repeats the producer-side checks at write time, because the catalogue or
                        // conflicts are read afresh here rather than taken from enqueue time.
                        if (!profile.matches(l) || !StructureAuthority.current(l).complete()
                            || StructureAuthority.abyssalFeatureConflict(l, box)) {
                            count("final_authority_rejected"); return false;
                        }
                        if (purpose == DeeplandsWorldFeature.Purpose.TERRAIN) return true;
                        // The reservation name is the batch kind lowercased with Locale.ROOT, so a
                        // kind "BoneCircle" would give "aoa3:deeplands/bonecircle".
                        var reservation = AuxiliaryReservations.reserveFullyGenerated(
                            l, "aoa3:deeplands/" + batch.kind().toLowerCase(Locale.ROOT), box);
                        if (reservation.isEmpty()) { count("reservation_rejected"); return false; }
                        held = reservation.get(); return true;
                    }
                    @Override public void complete(ServerLevel l, BoundingBox box,
                            DeeplandsWorldFeature.Purpose purpose) {
                        if (purpose == DeeplandsWorldFeature.Purpose.AUTHORED_STRUCTURE) {
                            // An authored structure that reaches complete without a reservation
                            // from admit throws instead of finishing untracked.
                            if (held == null) throw new IllegalStateException(
                                "Authored Deeplands paste lacks a durable common reservation");
                            AuxiliaryReservations.complete(l.getServer(), held.id());
                        }
                        // Counted for both purposes, keyed by the batch kind as is, without
                        // lowercasing.
                        count("completed_" + batch.kind());
                    }
                });
            }
        });
        // Set only after registerKind returns, so a registration that throws leaves install
        // callable again.
        installed = true;
        return new DeeplandsWorldFeature.Admission() {
            @Override public void observeNaturalChunk(WorldGenLevel level, BlockPos origin) {
                if (realm(level.getLevel()) && profile.matches(level.getLevel())) {
                    QuarkPending.observeFreshChunk(level, origin);
                }
            }

            @Override public DeeplandsWorldFeature.Decision inspect(WorldGenLevel level, BoundingBox box,
                    DeeplandsWorldFeature.Purpose purpose) {
                if (!realm(level.getLevel()) || !profile.matches(level.getLevel())) {
                    count("producer_unsupported_profile"); return DeeplandsWorldFeature.Decision.REJECT;
                }
                // An incomplete catalogue makes the producer wait rather than reject.
                if (!StructureAuthority.current(level.getLevel()).complete()) {
                    count("catalogue_wait"); return DeeplandsWorldFeature.Decision.WAIT_FOR_CATALOGUE;
                }
                if (StructureAuthority.abyssalFeatureConflict(level, box)) {
                    count("producer_authority_rejected"); return DeeplandsWorldFeature.Decision.REJECT;
                }
                // Authored structures are deferred so they go through the queue and its
                // reservation. Terrain is accepted directly.
                return purpose == DeeplandsWorldFeature.Purpose.AUTHORED_STRUCTURE
                    ? DeeplandsWorldFeature.Decision.DEFER_AUTHORED_STRUCTURE : DeeplandsWorldFeature.Decision.ACCEPT;
            }

            @Override public boolean retain(WorldGenLevel level, DeeplandsWorldFeature.SelectedBatch batch) {
                var payload = DeeplandsSelectedCodec.encode(batch);
                // The limit applies to the length of the payload's string form. A batch above
                // 32768 chars throws and is not split.
                if (payload.toString().length() > 32_768) {
                    throw new IllegalStateException(
                        "Audited Deeplands single-unit payload exceeds shared32KiB SNBT bound");
                }
                boolean accepted = QuarkPending.enqueue(
                    level, KIND, batch.origin(), 0L, payload, batch.bounds());
                count(accepted ? "enqueued" : "shared_rejected");
                return accepted;
            }

            @Override public void committedStructure(WorldGenLevel level, DeeplandsWorldFeature.SelectedBatch batch) {
                // Authored structures must take the deferred queue path, so any direct commit
                // throws.
                throw new IllegalStateException("Authored Deeplands structure bypassed shared final-phase reservation");
            }
        };
    }

    static boolean realm(ServerLevel level) {
        return level.dimension().identifier().equals(Identifier.parse("aoa3:deeplands"));
    }

    private DeeplandsPendingBridge() {}
}
