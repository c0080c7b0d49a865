/*
 * The structure-authority QA's deferred natural probe for the roguelike port. After AuthorityChecks has run,
 * it waits on the server ticks (at most 1200) for a completed reservation written by the port's natural
 * generation, then checks that the reservation is complete on disk, that the Battle Towers authority refuses
 * its padded volume, and that a CQR start over it is rejected. The results and the reservation go back through
 * AuthorityChecks.finishNatural, which writes the report and halts the server.
 */
package hu.belnevik.fnar.forge;

import hu.belnevik.structureauthority.AuthorityChecks;
import hu.belnevik.structureauthority.CoverageCertificateProvider;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.belnevik.structureauthority.Volumes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class AuthorityNaturalProbe {
    private static final int TIMEOUT_TICKS = 1200;
    private static volatile MinecraftServer pending;
    private static int waited;

    public static void start(MinecraftServer server) {
        waited = 0;
        pending = server;
    }

    public static void tick(MinecraftServer server) {
        if (pending != server) return;
        Optional<NativeReservations.Entry> found = NativeReservations.store(server).snapshot().stream()
                .filter(NativeReservations.Entry::complete).findFirst();
        if (found.isEmpty() && ++waited < TIMEOUT_TICKS) return;
        pending = null;
        Map<String, Boolean> checks = new LinkedHashMap<>();
        Map<String, Object> fixture = new LinkedHashMap<>();
        checks.put("natural_fnar_reservation_completed", found.isPresent());
        fixture.put("waited_ticks", waited);
        if (found.isPresent()) {
            NativeReservations.Entry entry = found.get();
            BoundingBox box = entry.box();
            fixture.put("reservation", entry.id().toString());
            fixture.put("dimension", entry.dimension().toString());
            fixture.put("volume", List.of(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()));
            checks.put("natural_fnar_complete_on_disk", NativeReservations.fromDisk(server).get(entry.id())
                    .filter(NativeReservations.Entry::complete).isPresent());
            ServerLevel level = null;
            for (ServerLevel candidate : server.getAllLevels())
                if (candidate.dimension().identifier().equals(entry.dimension())) level = candidate;
            checks.put("natural_fnar_level_loaded", level != null);
            if (level != null) {
                checks.put("natural_fnar_blocks_tower_authority", !new CoverageCertificateProvider()
                        .reserve(level, Volumes.pad(box, 8), StructureAuthority.current(level)));
                checks.putAll(AuthorityChecks.cqrAgainstFnar(level, box));
            }
        }
        AuthorityChecks.finishNatural(server, checks, fixture);
    }

    private AuthorityNaturalProbe() {}
}
