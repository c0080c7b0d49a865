/*
 * Turns a pending Quark ruined-frame request into a persisted auxiliary reservation. Authority is
 * initialised first, then the request is filtered and claimed, and only a successful claim
 * creates, stores and flushes a new entry.
 */
package hu.belnevik.structureauthority;

import hu.hexxit.quark.QuarkPending;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

// Records a claimed fresh ruined frame as an auxiliary reservation while
// the level's Authority state is not yet complete.
public final class FreshRuinedFrameReservation {
    public static Optional<AuxiliaryReservations.Entry> reserve(
            ServerLevel level, QuarkPending.Request pending) {
        StructureAuthority.main(level.getServer());
        // The claim is evaluated last, so it is attempted only for ruined frames while Authority
        // is incomplete. Any failed condition returns empty and stores nothing.
        if (!"aoa3:ruined_frame".equals(pending.kind())
                || StructureAuthority.current(level).complete()
                || !QuarkPending.claimFreshRuinedFrameReservation(level,
                    pending, pending.bounds()))
            return Optional.empty();
        var store = AuxiliaryReservations.store(level.getServer());
        // Each reservation gets a fresh random id, so repeated claims over the same bounds add
        // separate rows.
        var entry = new AuxiliaryReservations.Entry(UUID.randomUUID().toString(),
            "aoa3:ruined_frame", level.dimension().identifier().toString(),
            pending.bounds(), false);
        store.rows.put(entry.id(), entry);
        // The store is marked dirty and flushed at once, so the new row is not left only in
        // memory.
        store.setDirty();
        AuxiliaryReservations.flush(level.getServer());
        return Optional.of(entry);
    }

    private FreshRuinedFrameReservation() {}
}
