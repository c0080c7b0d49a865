/*
 * Connects Crystevia world generation to a shared persistent pending queue, which holds structure
 * batches and applies them later. install registers a queue handler under KIND and returns the
 * Admission that generation code calls. During generation, inspect decides each bounding box and
 * retain encodes and enqueues the selected batch. Later, the queue calls validate and then commit
 * on the handler. commit decodes the payload again and replays it through a guard that re-checks
 * authority, and it holds a reservation for authored structures until complete runs. COUNTS is
 * shared by every path and records each outcome by name.
 */
package hu.belnevik.aoa.crystevia;

import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Binds original Crystevia structure units to the shared persistent pending queue. */
public final class CrysteviaPendingBridge {
    /**
     * This tag is used both to register the handler and to enqueue requests in retain, so the two
     * must always match.
     */
    public static final String KIND = "aoa3:crystevia_original_unit_v1";
    /**
     * computeIfAbsent creates one LongAdder per outcome key, so increments of the same key from
     * concurrent callers all land on that one adder.
     */
    public static final java.util.concurrent.ConcurrentHashMap<String, java.util.concurrent.atomic.LongAdder> COUNTS =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * This flag is read and written only inside the synchronized install, and it is set only after
     * registerKind returns. If registration throws, the flag stays false.
     */
    private static boolean installed;

    static void count(String key) { COUNTS.computeIfAbsent(key, k -> new java.util.concurrent.atomic.LongAdder()).increment(); }

    /**
     * This may succeed only once. The profile must be non-null, and the terrain set must contain
     * Blocks.STONE. Set.copyOf takes a snapshot, so later changes to the caller's set do not
     * change what counts as natural.
     */
    public static synchronized CrysteviaWorldFeature.Admission install(ApprovedProfile profile,
                                                                       Set<Block> terrainBlocks) {
        if (installed) throw new IllegalStateException("Duplicate Crystevia persistent queue adapter");
        java.util.Objects.requireNonNull(profile);
        Set<Block> natural = Set.copyOf(terrainBlocks);
        if (!natural.contains(Blocks.STONE)) throw new IllegalArgumentException("Exact native "
                + "Crystevia stone absent from Crystevia terrain admission set");
        QuarkPending.Handler handler = new QuarkPending.Handler() {
            // Requests are rejected outside the aoa3:crystevia dimension or when the profile no
            // longer matches. Otherwise the payload is decoded and must agree with the request's
            // own origin and bounds, so a payload that disagrees with its queue entry is never
            // committed.
            @Override public boolean validate(ServerLevel level, QuarkPending.Request request) {
                if (!realm(level) || !profile.matches(level)) {
                    count("unsupported_profile");
                    return false;
                }
                var batch = CrysteviaSelectedCodec.decode(
                        level.registryAccess().lookupOrThrow(Registries.BLOCK),
                        request.payload());
                return batch.origin().equals(request.origin())
                        && batch.bounds().equals(request.bounds());
            }
            // The payload is decoded afresh because nothing decoded in validate is kept, and the
            // result is whatever replay returns.
            @Override public int commit(ServerLevel level, QuarkPending.Request request) {
                var batch = CrysteviaSelectedCodec.decode(
                        level.registryAccess().lookupOrThrow(Registries.BLOCK),
                        request.payload());
                return CrysteviaWorldFeature.replay(level, batch,
                        new CrysteviaWorldFeature.FinalPhaseGuard() {
                    // One guard is made per commit call. admit sets this field for authored
                    // structures, and complete later reads it.
                    AuxiliaryReservations.Entry held;
                    @Override public boolean canWrite(ServerLevel level, BlockPos pos) {
                        return QuarkPending.canWrite(level, pos);
                    }
                    @Override public boolean natural(BlockState state) {
                        // Air and any block in the admission snapshot count as natural, and every
                        // other state does not.
                        return state.isAir() || natural.contains(state.getBlock());
                    }
                    @Override public boolean admit(ServerLevel level, BoundingBox box,
                                                   CrysteviaWorldFeature.Purpose purpose) {
                        // The same authority checks as inspect run again here because the queued
                        // request is applied later than it was admitted.
                        if (!profile.matches(level)
                                || !StructureAuthority.current(level).complete()
                                || StructureAuthority.abyssalFeatureConflict(level, box)) {
                            count("final_authority_rejected");
                            return false;
                        }
                        // Terrain skips the reservation, so held stays null for it.
                        if (purpose == CrysteviaWorldFeature.Purpose.TERRAIN) return true;
                        var reserved = AuxiliaryReservations.reserveFullyGenerated(level,
                                "aoa3:crystevia/" + batch.kind().toLowerCase(java.util.Locale.ROOT), box);
                        if (reserved.isEmpty()) {
                            count("reservation_rejected");
                            return false;
                        }
                        held = reserved.get();
                        return true;
                    }
                    @Override public void complete(ServerLevel level, BoundingBox box,
                                                   CrysteviaWorldFeature.Purpose purpose) {
                        // An authored paste must have passed admit and set held. Its reservation
                        // id is then marked complete, while terrain completes with only a counter
                        // bump.
                        if (purpose == CrysteviaWorldFeature.Purpose.AUTHORED_STRUCTURE) {
                            if (held == null) throw new IllegalStateException("Authored Crystevia paste lacks a durable common reservation");
                            AuxiliaryReservations.complete(level.getServer(), held.id());
                        }
                        count("completed_" + batch.kind());
                    }
                });
            }
        };
        // The handler is registered before the flag is set, so a second install call is refused
        // only after a registration that succeeded.
        QuarkPending.registerKind(KIND, handler);
        installed = true;
        return new CrysteviaWorldFeature.Admission() {
            // Fresh chunks are passed to the queue only in the Crystevia dimension with a matching
            // profile, and otherwise they are ignored silently.
            @Override public void observeNaturalChunk(net.minecraft.world.level.WorldGenLevel level, BlockPos pos) {
                if (realm(level.getLevel()) && profile.matches(level.getLevel()))
                    QuarkPending.observeFreshChunk(level, pos);
            }
            // The checks run in order. A wrong dimension or profile gives REJECT, an incomplete
            // catalogue gives WAIT_FOR_CATALOGUE, and a feature conflict gives REJECT. After that,
            // authored structures are deferred and terrain is accepted.
            @Override public CrysteviaWorldFeature.Decision inspect(net.minecraft.world.level.WorldGenLevel level, BoundingBox box,
                                              CrysteviaWorldFeature.Purpose purpose) {
                if (!realm(level.getLevel()) || !profile.matches(level.getLevel())) {
                    count("producer_unsupported_profile");
                    return CrysteviaWorldFeature.Decision.REJECT;
                }
                if (!StructureAuthority.current(level.getLevel()).complete()) {
                    count("catalogue_wait");
                    return CrysteviaWorldFeature.Decision.WAIT_FOR_CATALOGUE;
                }
                if (StructureAuthority.abyssalFeatureConflict(level, box)) {
                    count("producer_authority_rejected");
                    return CrysteviaWorldFeature.Decision.REJECT;
                }
                return purpose == CrysteviaWorldFeature.Purpose.AUTHORED_STRUCTURE
                        ? CrysteviaWorldFeature.Decision.DEFER_AUTHORED_STRUCTURE : CrysteviaWorldFeature.Decision.ACCEPT;
            }
            @Override public boolean retain(net.minecraft.world.level.WorldGenLevel level,
                                            CrysteviaWorldFeature.SelectedBatch batch) {
                // The size limit is measured on the payload's string form. For example, a
                // 40,000-character payload is over 32 × 1024 = 32,768 and throws rather than
                // returning false.
                var payload = CrysteviaSelectedCodec.encode(batch);
                if (payload.toString().length() > 32 * 1024)
                    throw new IllegalStateException(
                            "Audited Crystevia single-unit payload exceeds shared32KiB SNBT bound");
                boolean accepted = QuarkPending.enqueue(level, KIND, batch.origin(), 0, payload, batch.bounds());
                // Refusal by the shared queue is counted and reported back to the caller, not
                // thrown.
                count(accepted ? "enqueued" : "shared_rejected");
                return accepted;
            }
            @Override public void committedStructure(net.minecraft.world.level.WorldGenLevel level,
                                                     CrysteviaWorldFeature.SelectedBatch batch) {
                // This always throws. An authored structure reaches the world only through the
                // deferred queue path, where commit's guard holds the reservation.
                throw new IllegalStateException("Authored Crystevia structure bypassed shared "
                        + "final-phase reservation");
            }
        };
    }

    static boolean realm(ServerLevel level) {
        // The identifier is parsed on every call and compared with the level's dimension
        // identifier.
        return level.dimension().identifier().equals(
                net.minecraft.resources.Identifier.parse("aoa3:crystevia"));
    }

    /**
     * The caller supplies this, and it is checked at every stage: inspect, observeNaturalChunk,
     * validate and admit.
     */
    public interface ApprovedProfile { boolean matches(ServerLevel level); }
    private CrysteviaPendingBridge() {}
}
