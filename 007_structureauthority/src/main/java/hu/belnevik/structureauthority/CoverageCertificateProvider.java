/*
 * Forwards each TowerSafety.Authority call to the matching static StructureAuthority method, and
 * keeps no state of its own.
 */
package hu.belnevik.structureauthority;

import hu.belnevik.battletowers.TowerSafety;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Adapts the Authority coverage primitives to the Towers certificate interface. */
public final class CoverageCertificateProvider implements TowerSafety.Authority {
    @Override public TowerSafety.Snapshot snapshot(ServerLevel level) {
        return StructureAuthority.current(level);
    }

    @Override public TowerSafety.Snapshot current(ServerLevel level) {
        // current and snapshot always return the same thing.
        return snapshot(level);
    }

    @Override
    public boolean stillMatches(ServerLevel level, TowerSafety.Snapshot certificate) {
        return StructureAuthority.stillMatches(level, certificate);
    }

    @Override
    public boolean reserve(ServerLevel level, BoundingBox area, TowerSafety.Snapshot certificate) {
        return StructureAuthority.canReserve(level, area, certificate);
    }

    @Override
    public boolean stillValid(ServerLevel level, BoundingBox area,
                               TowerSafety.Snapshot certificate) {
        // stillValid repeats the canReserve check that reserve makes, so both give the same answer
        // for the same level, area and certificate.
        return StructureAuthority.canReserve(level, area, certificate);
    }
}
