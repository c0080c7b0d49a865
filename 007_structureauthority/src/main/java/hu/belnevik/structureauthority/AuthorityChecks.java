/*
 * Runs a one-shot runtime test harness on a live server. It records named pass/fail checks,
 * evidence and error text in three shared static collections, writes them to
 * qa/structure-authority-runtime.json, and then halts the server. run drives everything in a fixed
 * order: negative-mode probes or catalogue checks, real structure starts located through the
 * level's own placement sampler, catalogue and volcano arithmetic, storage checks, reservation and
 * auxiliary persistence, and finally a reload test. The reservation and auxiliary steps are
 * two-phase. A first run creates state and writes a small JSON evidence file, and the next run
 * finds that file and verifies the state survived the restart. finish must run once at the end of
 * every path, either from run's finally block or later, on the deferred paths.
 */
package hu.belnevik.structureauthority;

import com.example.chocolatequest.world.structure.generation.piece.VolcanoTerrainPiece;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.abyssal.forge.NativeShoggothLairFeature;
import hu.belnevik.abyssal.forge.NativeShoggothWritePlan;
import hu.belnevik.battletowers.LegacyGolem;
import hu.belnevik.battletowers.LegacyTowerGenerator;
import hu.belnevik.battletowers.SurfaceTowerPlan;
import hu.belnevik.battletowers.TowerLedger;
import hu.belnevik.battletowers.TowerPlan;
import hu.belnevik.battletowers.TowerSafety;
import hu.belnevik.cqrepoured.forge.world.NativeStructureProtection;
import hu.belnevik.fnar.forge.AuthorityNaturalProbe;
import hu.belnevik.fnar.forge.NativeReservations;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Holds only static members and the shared collections. The private constructor prevents
 * instances, so all state lives for the JVM's lifetime and is never reset between calls.
 */
public final class AuthorityChecks {
    /**
     * Insertion-ordered, so the report lists checks in the order they ran. A repeated name
     * overwrites the earlier value in place, so the last result for a name is the one reported.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Evidence keyed by structure id or scenario name. Values are maps, lists and numbers that
     * Gson serializes as-is in finish.
     */
    private static final Map<String, Object> fixtures = new LinkedHashMap<>();
    /**
     * Any entry here makes the report's passed flag false, even when every check is true.
     */
    private static final List<String> errors = new ArrayList<>();

    /**
     * Also prints every result to standard output as it happens, so progress is visible even if
     * the report file is never written.
     */
    static void check(String name, boolean value) {
        checks.put(name, value);
        System.out.println("AUTHORITY_CHECK " + name + "=" + value);
    }

    /**
     * Flattens a box into six ints, the minimum corner then the maximum. For example, a box from
     * (0,80,0) to (1,90,1) becomes [0,80,0,1,90,1].
     */
    static List<Integer> box(BoundingBox b) {
        return List.of(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ());
    }

    /**
     * Pairs a valid start with the level it was found in and the structure holder used to build
     * it.
     */
    record Found(ServerLevel level, Holder<Structure> holder, StructureStart start) {
    }

    /**
     * Searches every level whose authority snapshot is complete and returns the first valid raw
     * start for the structure id, or null. The id lookup throws if the registry lacks it. Only
     * structure sets that list this structure are searched. Concentric-ring placements contribute
     * their precomputed ring chunks, and random-spread placements contribute one sampled chunk per
     * grid cell. Any other placement type yields no candidates, so a structure placed only that
     * way is never found.
     */
    static Found find(MinecraftServer server, String id, int searchRadius) {
        for (ServerLevel level : server.getAllLevels()) {
            // Levels whose snapshot is incomplete are skipped entirely, so they can never supply a
            // fixture.
            if (!StructureAuthority.current(level).complete()) {
                continue;
            }
            ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
            Holder.Reference<Structure> holder = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                    .get(Identifier.parse(id)).orElseThrow();
            for (Holder<StructureSet> setHolder : state.possibleStructureSets()) {
                // Membership is tested by identity of the structure value, not by id.
                if (setHolder.value().structures().stream().noneMatch(entry -> entry.structure().value() == holder.value())) {
                    continue;
                }
                StructurePlacement placement = setHolder.value().placement();
                // The set drops repeated chunks while keeping discovery order, so nearer rings and
                // cells are tried first.
                LinkedHashSet<ChunkPos> candidates = new LinkedHashSet<>();
                if (placement instanceof ConcentricRingsStructurePlacement rings) {
                    candidates.addAll(state.getRingPositionsFor(rings));
                } else if (placement instanceof RandomSpreadStructurePlacement spread) {
                    // Ask the real sampler for the potential chunk of each grid cell on
                    // every square ring up to the search radius.
                    for (int radius = 0; radius <= searchRadius; radius++) {
                        for (int x = -radius; x <= radius; x++) {
                            for (int z = -radius; z <= radius; z++) {
                                // Keeps only cells on the border of the current square, so each
                                // cell is visited once. For radius 1 that is 8 of the 9 cells,
                                // because (0,0) was the radius-0 ring. Up to radius r there are
                                // (2r+1)^2 cells: 289 for radius 8, and 16641 for radius 64.
                                if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                                    continue;
                                }
                                // Multiplying the cell index by the spacing lands on the first
                                // chunk of that grid cell. The sampler then returns the seeded
                                // chunk inside the cell where a start could appear.
                                candidates.add(spread.getPotentialStructureChunk(
                                        state.getLevelSeed(), x * spread.spacing(), z * spread.spacing()));
                            }
                        }
                    }
                }
                // Counts only candidates that pass the full placement test. The cap of 256 applies
                // per structure set, and reaching it leaves just this set's loop, so later sets
                // and levels are still searched.
                int attempts = 0;
                for (ChunkPos pos : candidates) {
                    // Shulker dungeon candidates near the origin are skipped.
                    if (id.contains("shulker") && Math.abs(pos.getMinBlockX()) < 1400
                            && Math.abs(pos.getMinBlockZ()) < 1400) {
                        continue;
                    }
                    // A sampled chunk can still fail the placement's complete test. Such chunks
                    // are skipped without counting as an attempt.
                    if (!placement.isStructureChunk(state, pos.x(), pos.z())) {
                        continue;
                    }
                    // Builds the start without placing anything. An invalid start still counts
                    // toward the attempt cap.
                    StructureStart start = StructureAuthority.rawForQa(level, holder, pos);
                    attempts++;
                    if (start.isValid()) {
                        return new Found(level, holder, start);
                    }
                    if (attempts >= 256) {
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Requests every chunk whose column overlaps the box's x/z extent, inclusive at both ends, and
     * ignores Y. floorDiv keeps negative coordinates in the right chunk: block -1 maps to chunk
     * -1, not 0. Blocks 0..31 cover chunks 0 and 1.
     */
    static void preload(ServerLevel level, BoundingBox b) {
        for (int x = Math.floorDiv(b.minX(), 16); x <= Math.floorDiv(b.maxX(), 16); x++) {
            for (int z = Math.floorDiv(b.minZ(), 16); z <= Math.floorDiv(b.maxZ(), 16); z++) {
                level.getChunk(x, z);
            }
        }
    }

    /**
     * Locates a real start for the id, records its footprint as evidence, and checks the conflict
     * answers for a probe point inside a remote piece. When the start is optional and absent, the
     * fixture check passes and nothing else runs. When it is required and absent, the check fails
     * and an error is added.
     */
    static void fixture(MinecraftServer server, String id, int radius, boolean required) {
        Found found = find(server, id, radius);
        // True when a start was found, or when the fixture is optional.
        check(id + "_actual_native_fixture", found != null || !required);
        if (found == null) {
            if (required) {
                errors.add("No actual fixture: " + id);
            }
            return;
        }
        ServerLevel level = found.level;
        StructureStart start = found.start;
        BoundingBox piece = start.getBoundingBox();
        ChunkPos chunk = start.getChunkPos();
        // If the catalogue has no rule for the id, rule is null and the next dereference throws.
        // run then records that exception in errors.
        Catalog.Rule rule = StructureAuthority.catalog(level).rules.get(id);
        Map<String, Object> evidence = new LinkedHashMap<>();
        evidence.put("dimension", level.dimension().identifier().toString());
        evidence.put("start_chunk", List.of(chunk.x(), chunk.z()));
        evidence.put("actual_piece_box", box(piece));
        // The write box comes from Volumes.finalWrites, using the start's overall box, the level
        // and the rule's write fringe.
        evidence.put("certified_final_writes", box(Volumes.finalWrites(piece, level, rule.writeFringe())));
        evidence.put("piece_radius", rule.pieceRadius());
        evidence.put("proved_search_radius", rule.searchRadius());
        evidence.put("proof", rule.derivation());
        fixtures.put(id, evidence);
        // fits judges the whole start against the rule's proven bounds, not just the box recorded
        // above.
        check(id + "_actual_footprint_within_proved_bound", StructureAuthority.fits(rule, start));

        // Probe a point of the piece whose x extent lies farthest from the start chunk.
        BoundingBox foreignPiece = start.getPieces().stream()
                .map(StructurePiece::getBoundingBox)
                .max(Comparator.comparingLong(b -> Math.max(
                        Math.abs((long) b.maxX() - chunk.getMinBlockX()),
                        Math.abs((long) b.minX() - chunk.getMinBlockX()))))
                .orElseThrow();
        // Picks the piece edge that leaves the start chunk column. If the start chunk is x=10
        // (blocks 160..175) and the piece spans 150..170, maxX 170 is still in chunk 10, so minX
        // 150 in chunk 9 is used. The comparator's long arithmetic avoids int overflow when
        // subtracting far-apart coordinates.
        int x = Math.floorDiv(foreignPiece.maxX(), 16) != chunk.x()
                ? foreignPiece.maxX() : foreignPiece.minX();
        // Z always uses minZ. The probe is therefore remote only when x leaves the start column or
        // minZ happens to fall in another chunk row.
        int z = foreignPiece.minZ();
        // Clamping keeps the probe inside the level's build range, so it tests the finite Y
        // envelope rather than falling outside it.
        int y = Math.clamp(foreignPiece.minY(), level.getMinY(), level.getMaxY());
        BoundingBox foreign = new BoundingBox(x, y, z, x, y, z);
        evidence.put("remote_probe", box(foreign));
        // Passes when the probe lies in a different chunk than the start, on either axis.
        check(id + "_remote_start_chunk_differs", Math.floorDiv(x, 16) != chunk.x()
                || Math.floorDiv(z, 16) != chunk.z());
        // Taken just before the prediction. An equal count afterwards shows that conflicts
        // answered without loading chunks.
        int beforeChunks = level.getChunkSource().getLoadedChunksCount();
        // The probe lies inside a piece of a start that has not generated yet, so a correct
        // prediction must report a conflict.
        check(id + "_future_remote_volume_rejected", StructureAuthority.conflicts(level, foreign));
        check(id + "_prediction_does_not_load_chunks", beforeChunks
                == level.getChunkSource().getLoadedChunksCount());
        // A probe far above the build height lies outside the finite Y envelope.
        BoundingBox outsideFiniteHeight = new BoundingBox(
                x, level.getMaxY() + 1024, z, x, level.getMaxY() + 1024, z);
        // The same x/z column, 1024 blocks above the top, must not conflict. This shows the
        // prediction is bounded in height.
        check(id + "_outside_finite_y_envelope_allowed",
                !StructureAuthority.conflicts(level, outsideFiniteHeight));
        // Only these two structures go on to real generation. Loading the probe area plus an
        // 8-block margin makes the start exist in stored data. existingConflict must then see it,
        // and conflicts must still agree now that the start is known from generated data rather
        // than prediction.
        if (id.equals("minecraft:trial_chambers") || id.equals("minecraft:stronghold")) {
            preload(level, Volumes.pad(foreign, 8));
            check(id + "_actual_generated_reference_protected",
                    StructureAuthority.existingConflict(level, foreign));
            check(id + "_discovery_order_same_answer", StructureAuthority.conflicts(level, foreign));
        }
    }

    /**
     * Checks a structure that the overworld never places naturally and that generates only on
     * request. It must appear in no overworld structure set, must build a valid start that fits
     * its rule at chunk (64,64) (block 1024,1024), and must refuse when generate is called
     * directly outside a protection scope. It then exhausts the volcano height arithmetic.
     */
    static void finiteCatalogChecks(MinecraftServer server) throws Exception {
        ServerLevel overworld = server.overworld();
        Holder.Reference<Structure> caves = overworld.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .get(Identifier.parse("cqrepoured:caves")).orElseThrow();
        check("inactive_caves_has_no_natural_placement", overworld.getChunkSource()
                .getGeneratorState().possibleStructureSets().stream()
                .flatMap(holder -> holder.value().structures().stream())
                .noneMatch(entry -> entry.structure().value() == caves.value()));
        // The last level named authorityqa:flat wins. If none exists, the overworld is used.
        ServerLevel level = overworld;
        for (ServerLevel candidate : server.getAllLevels()) {
            if (candidate.dimension().identifier().toString().equals("authorityqa:flat")) {
                level = candidate;
            }
        }
        StructureStart start = StructureAuthority.rawForQa(level, caves, new ChunkPos(64, 64));
        check("inactive_caves_actual_native_jigsaw_bounded",
                start.isValid() && StructureAuthority.fits(
                        StructureAuthority.catalog(level).rules.get("cqrepoured:caves"), start));
        ServerChunkCache chunks = level.getChunkSource();
        ChunkGeneratorStructureState unscoped = chunks.getGeneratorState();
        ChunkGenerator generator = chunks.getGenerator();
        // Calls generate with no NativeStructureProtection scope entered. cqrAgainstFnar, by
        // contrast, calls the same method inside one. An invalid start is the expected refusal.
        check("explicit_inactive_caves_without_scope_refused", !caves.value().generate(
                caves, level.dimension(), level.registryAccess(), generator,
                generator.getBiomeSource(), unscoped.randomState().createClimateSampler(
                        SamplerContext.builder().enableCaches().build()),
                unscoped.randomState(), level.getStructureTemplateManager(),
                unscoped.getLevelSeed(), new ChunkPos(64, 64), 0, level,
                caves.value().biomes()::contains).isValid());

        // Exhaust the compiled Java arithmetic for every volcano height, sampling the
        // inner and outer radii at local y -40.
        Field height = VolcanoTerrainPiece.class.getDeclaredField("volcanoHeight");
        // Needed because the value is read by reflection through getDeclaredField, which does not
        // bypass access checks on its own.
        height.setAccessible(true);
        // Sorted by height so firstKey and lastKey give the smallest and largest heights seen.
        TreeMap<Integer, Map<String, Integer>> ranges = new TreeMap<>();
        int worst = 0;
        // Tries at most 10000 seeds and stops as soon as 21 distinct heights have appeared.
        for (long seed = 0; seed < 10_000 && ranges.size() < 21; seed++) {
            VolcanoTerrainPiece piece = new VolcanoTerrainPiece(
                    BlockPos.ZERO, RandomSource.create(seed));
            int actualHeight = height.getInt(piece);
            int actualInner = piece.getInnerRadiusAt(-40);
            int actualOuter = piece.getOuterRadiusAt(-40);
            // Derives the terminal radius from the sampled radii at y -40. For example, inner 30
            // and outer 50 give innerRadius 26, horizontal max(16, 50-26+8) = 32, and terminal 26
            // + ceil(32/3)*3 = 26 + 33 = 59.
            int innerRadius = Math.max(10, actualInner - 4);
            int horizontal = Math.max(16, actualOuter - innerRadius + 8);
            // (h + 3 - 1) / 3 * 3 rounds h up to a multiple of 3, using integer division.
            int terminal = innerRadius + (horizontal + 3 - 1) / 3 * 3;
            worst = Math.max(worst, terminal);
            // A later seed with the same height overwrites the stored radii, but worst has already
            // taken every seed into account.
            ranges.put(actualHeight, Map.of("inner", actualInner,
                    "outer", actualOuter, "terminal", terminal));
        }
        // Exactly 21 distinct keys running from 50 to 70 means every integer height in that range
        // occurred.
        check("all_21_actual_java_volcano_heights_exhausted",
                ranges.size() == 21 && ranges.firstKey() == 50 && ranges.lastKey() == 70);
        check("actual_java_volcano_maximum_terminal_84", worst == 84);
        fixtures.put("volcano_java_arithmetic", ranges);
    }

    /**
     * Two-phase persistence test. With no evidence file, it reserves a small unfinished volume,
     * commits a real tower in a clear area, exercises cross-blocking and snapshot copying, and
     * writes the evidence file. When the file exists, it is a restarted server, and it checks that
     * both reservations were reloaded from disk and still block worker-thread queries.
     */
    static void reservations(MinecraftServer server) throws Exception {
        // Starts from whichever level iterates first and switches to authorityqa:flat if present.
        ServerLevel level = server.getAllLevels().iterator().next();
        for (ServerLevel candidate : server.getAllLevels()) {
            if (candidate.dimension().identifier().toString().equals("authorityqa:flat")) {
                level = candidate;
            }
        }
        // An effectively final copy, because level is reassigned above and cannot be captured by
        // the worker lambda.
        ServerLevel qaLevel = level;
        // A relative path, so it resolves against the working directory, as do the other qa files.
        Path evidence = Path.of("qa/reservation-fixture.json");
        if (Files.exists(evidence)) {
            // A previous run left an unfinished FNAR reservation and a completed tower;
            // this server must find both after the restart.
            JsonObject state = JsonParser.parseString(Files.readString(evidence)).getAsJsonObject();
            UUID fnarId = UUID.fromString(state.get("fnar_id").getAsString());
            NativeReservations.Entry fnar = NativeReservations.fromDisk(server).get(fnarId).orElseThrow();
            // The reservation was written before any block work and never completed, so after
            // restart it must still read as incomplete.
            check("restart_unfinished_fnar_persisted", !fnar.complete());
            check("restart_fnar_worker_snapshot_blocks", StructureAuthority.reservationConflict(
                    qaLevel.getChunkSource().getGeneratorState(),
                    qaLevel.dimension().identifier(), fnar.box()));
            List<TowerLedger.Entry> towers = TowerLedger.fromDisk(qaLevel).entries();
            check("restart_completed_tower_persisted", towers.stream().anyMatch(
                    tower -> tower.complete() && tower.id().equals(state.get("tower_id").getAsString())));
            TowerLedger.Entry tower = towers.stream().filter(candidate ->
                    candidate.id().equals(state.get("tower_id").getAsString())).findFirst().orElseThrow();
            check("restart_tower_worker_snapshot_blocks", StructureAuthority.reservationConflict(
                    qaLevel.getChunkSource().getGeneratorState(),
                    qaLevel.dimension().identifier(), tower.volume()));
            // This volume, padded by 8, is one this run never preloads. canReserve must therefore
            // refuse it.
            check("restart_missing_chunks_still_refused", !StructureAuthority.canReserve(
                    qaLevel, Volumes.pad(new BoundingBox(-20_000_000, 80, -20_000_000,
                            -20_000_000, 80, -20_000_000), 8),
                    StructureAuthority.current(qaLevel)));
            return;
        }

        // Find a small volume whose padded box conflicts with nothing known.
        BoundingBox fnarBox = null;
        // Tries 40 tiny 2x2x2 boxes spaced 512 blocks apart along x from 100000. Index 3, for
        // example, is at x 101536. The first one whose 8-block padding conflicts with nothing is
        // kept.
        for (int index = 0; index < 40; index++) {
            int x = 100_000 + index * 512;
            int z = 100_000;
            BoundingBox candidate = new BoundingBox(x, 90, z, x + 1, 91, z + 1);
            if (!StructureAuthority.conflicts(qaLevel, Volumes.pad(candidate, 8))) {
                fnarBox = candidate;
                break;
            }
        }
        if (fnarBox == null) {
            throw new IllegalStateException("No reservation gap fixture");
        }
        BoundingBox padded = Volumes.pad(fnarBox, 8);
        // Before preloading, the padded chunks are not all loaded, so a reservation must be
        // refused even though no structure conflicts.
        check("unloaded_full_padded_volume_refused", !StructureAuthority.canReserve(
                qaLevel, padded, StructureAuthority.current(qaLevel)));
        preload(qaLevel, padded);
        check("entire_padded_volume_loaded", StructureAuthority.allLoaded(qaLevel, padded));
        // Two preloaders over the same box share chunks, so the lease count for a shared chunk
        // should reach 2. Resources close in reverse order, duplicate then prefetch, and prefetch
        // is also closed explicitly inside the block. Its second close must not disturb the zero
        // count expected afterwards.
        try (PaddedVolumePreloader prefetch = new PaddedVolumePreloader(qaLevel, fnarBox);
             PaddedVolumePreloader duplicate = new PaddedVolumePreloader(qaLevel, fnarBox)) {
            check("native_padded_prefetch_future_ready",
                    prefetch.poll(4096) && duplicate.poll(4096)
                            && prefetch.padded().equals(padded));
            // The chunk holding the padded box's minimum corner is used as the shared chunk whose
            // leases are counted.
            ChunkPos anchor = new ChunkPos(Math.floorDiv(padded.minX(), 16),
                    Math.floorDiv(padded.minZ(), 16));
            check("overlapping_prefetch_leases_counted",
                    PaddedVolumePreloader.leasesForQa(qaLevel, anchor) == 2);
            prefetch.close();
            check("closing_one_prefetch_preserves_other",
                    PaddedVolumePreloader.leasesForQa(qaLevel, anchor) == 1
                            && duplicate.poll(1));
        }
        check("prefetch_leases_released", PaddedVolumePreloader.leasesForQa(
                qaLevel, new ChunkPos(Math.floorDiv(padded.minX(), 16),
                        Math.floorDiv(padded.minZ(), 16))) == 0);
        // The same volume, now fully loaded and still free of conflicts, must be accepted.
        check("clear_real_scope_final_reservation_allowed", StructureAuthority.canReserve(
                qaLevel, padded, StructureAuthority.current(qaLevel)));

        NativeReservations.Entry fnar = NativeReservations.reserve(
                server, qaLevel.dimension().identifier(), fnarBox).orElseThrow();
        // The reservation must already be on disk, marked incomplete, before anything is written.
        check("fnar_incomplete_on_disk_before_any_write",
                NativeReservations.fromDisk(server).get(fnar.id()).filter(entry -> !entry.complete()).isPresent());
        // The tower-side provider must refuse a volume that the new reservation already covers.
        check("fnar_first_blocks_tower_authority", !new CoverageCertificateProvider().reserve(
                qaLevel, padded, StructureAuthority.current(qaLevel)));
        AtomicBoolean knownBeforePlacement = new AtomicBoolean();
        // Runs the query on a virtual thread and joins it at once. join guarantees the
        // AtomicBoolean's value is visible here, and the atomic is needed because a lambda cannot
        // assign a local.
        Thread.ofVirtual().start(() -> knownBeforePlacement.set(StructureAuthority.reservationConflict(
                qaLevel.getChunkSource().getGeneratorState(), qaLevel.dimension().identifier(), padded)))
                .join();
        check("worker_reads_immutable_fnar_snapshot", knownBeforePlacement.get());
        NativeReservations.Entry storedFnar = NativeReservations.store(server).get(fnar.id()).orElseThrow();
        // BoundingBox.move mutates its receiver. Re-reading the entry afterwards shows whether the
        // store handed out its own box or a copy.
        storedFnar.box().move(10_000, 0, 0);
        NativeReservations.Entry freshFnar = NativeReservations.store(server).get(fnar.id()).orElseThrow();
        check("fnar_snapshot_box_cannot_mutate_store",
                freshFnar.box().minX() == fnarBox.minX());

        // Find a real tower plan from the original generator whose padded volume is clear.
        TowerPlan safePlan = null;
        // Tries 30 sites spaced 512 blocks apart from x 120000 with seeds 1731 onward. Each site's
        // 33x33 column is preloaded to full height before the tower is planned. A site is accepted
        // only if its padded box predicts no conflict and, once loaded, can be reserved.
        for (int index = 0; index < 30; index++) {
            int x = 120_000 + index * 512;
            int z = 120_000;
            preload(qaLevel, new BoundingBox(x - 16, qaLevel.getMinY(), z - 16,
                    x + 16, qaLevel.getMaxY(), z + 16));
            SurfaceTowerPlan candidate = new SurfaceTowerPlan(qaLevel, 1731L + index, 80);
            // The generator fills the plan object rather than the world, and freeze then yields
            // the box the plan covers.
            new LegacyTowerGenerator().generate(candidate, candidate.rand, x, 64, z, 1, false);
            BoundingBox towerBox = candidate.freeze();
            if (!StructureAuthority.conflicts(qaLevel, Volumes.pad(towerBox, 8))) {
                preload(qaLevel, Volumes.pad(towerBox, 8));
                if (StructureAuthority.canReserve(qaLevel, Volumes.pad(towerBox, 8),
                        StructureAuthority.current(qaLevel))) {
                    safePlan = candidate;
                    break;
                }
            }
        }
        if (safePlan == null) {
            throw new IllegalStateException("No actual tower plan gap fixture");
        }
        BoundingBox towerBox = safePlan.freeze();
        // commit places the planned tower and returns the golems it spawned. The check expects
        // exactly one golem and more than 1000 block writes.
        List<LegacyGolem> golems = safePlan.commit();
        check("actual_original_tower_committed_under_real_certificate",
                golems.size() == 1 && safePlan.writeCount() > 1000);
        // Assumes the tower's reservation is the newest ledger entry after commit.
        TowerLedger.Entry towerEntry = TowerLedger.store(qaLevel).entries().getLast();
        check("tower_reservation_complete_on_disk", TowerLedger.fromDisk(qaLevel)
                .entries().stream().anyMatch(entry -> entry.id().equals(towerEntry.id())
                        && entry.complete()));
        // Reserving the tower's exact box on the other system must come back empty.
        check("tower_first_blocks_fnar_final_reserve", NativeReservations.reserve(
                server, qaLevel.dimension().identifier(), towerBox).isEmpty());
        // Removes the spawned golems so they do not remain in the world after the check.
        for (LegacyGolem golem : golems) {
            golem.discard();
        }

        // Only the ids are persisted. The restarted run looks everything else up again from disk.
        JsonObject evidenceRoot = new JsonObject();
        evidenceRoot.addProperty("dimension", qaLevel.dimension().identifier().toString());
        evidenceRoot.addProperty("fnar_id", fnar.id().toString());
        evidenceRoot.addProperty("tower_id", towerEntry.id());
        Files.createDirectories(evidence.getParent());
        Files.writeString(evidence, new GsonBuilder().setPrettyPrinting()
                .create().toJson(evidenceRoot));
        fixtures.put("actual_tower", Map.of("write_count", safePlan.writeCount(),
                "volume", box(towerBox), "reservation", towerEntry.id()));
        fixtures.put("unfinished_fnar", Map.of("volume", box(fnarBox),
                "reservation", fnar.id().toString()));
    }

    /**
     * Entry point. Each path ends in finish exactly once. The finally block calls it unless defer
     * is set, in which case the natural probe or the reload callback takes over. Any throwable is
     * recorded as an error rather than escaping, so a report is still written and the server still
     * halts.
     */
    public static void run(MinecraftServer server) {
        boolean defer = false;
        try {
            ServerLevel level = server.overworld();
            TowerSafety.Snapshot snapshot = StructureAuthority.current(level);
            // Boolean.getBoolean reads a JVM system property and is true only when it equals
            // "true" (case-insensitive). In negative mode, only the refusal checks run and the
            // function returns early.
            if (Boolean.getBoolean("structureauthority.negative")) {
                if (Boolean.getBoolean("structureauthority.dimension.negative")) {
                    check("changed_dimension_type_loaded",
                            level.dimensionType().coordinateScale() == 1.25);
                }
                check("modified_catalogue_or_unknown_history_refused", !snapshot.complete());
                check("unknown_coverage_planner_refuses",
                        StructureAuthority.conflicts(level, new BoundingBox(0, 80, 0, 1, 90, 1)));
                return;
            }
            // The null test short-circuits, so a missing catalogue gives a false check instead of
            // an exception.
            check("reviewed_runtime_catalogue_matches",
                    StructureAuthority.catalog(level) != null && StructureAuthority.catalog(level).verified());
            check("fresh_or_same_scope_restart_certified", snapshot.complete());
            List<String> overworldBiomes = level.getChunkSource().getGenerator()
                    .getBiomeSource().possibleBiomes().stream()
                    .map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
                    .sorted().toList();
            check("actual_overworld_biome_source_contains_darklands",
                    overworldBiomes.stream().anyMatch(id -> id.startsWith("abyssalcraft:")));
            check("actual_overworld_biome_source_contains_bop",
                    overworldBiomes.stream().anyMatch(id -> id.startsWith("biomesoplenty:")));
            fixtures.put("overworld_biome_source", overworldBiomes);
            // Without a complete snapshot, the later fixtures cannot be trusted. The authority's
            // own error list is copied into the report and the run stops.
            if (!snapshot.complete()) {
                errors.addAll(StructureAuthority.errors(level));
                return;
            }

            for (String id : List.of("minecraft:stronghold", "minecraft:trial_chambers",
                    "minecraft:ancient_city", "minecraft:mineshaft", "minecraft:mineshaft_mesa")) {
                // Mineshafts search 64 rings, and the other vanilla structures search 8.
                fixture(server, id, id.contains("mineshaft") ? 64 : 8, true);
            }
            for (String id : List.of("cqrepoured:stronghold", "cqrepoured:volcano",
                    "cqrepoured:procedural_castle", "cqrepoured:bull_grotto",
                    "cqrepoured:outpost_ruined_tower_v5", "cqrepoured:floatingcity",
                    "cqrepoured:nethercity", "cqrepoured:shulker_golem_dungeon")) {
                // These structures are tested only where the registry contains them. When present,
                // they are required.
                if (level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                        .get(Identifier.parse(id)).isPresent()) {
                    fixture(server, id, 5, true);
                }
            }
            check("unsupported_vegetated_cave_is_not_certified",
                    !StructureAuthority.catalog(level).rules.containsKey("cqrepoured:vegetated_cave"));
            finiteCatalogChecks(server);
            // Merged into the same map, so a check name also used there replaces the earlier
            // value.
            checks.putAll(StorageCreationChecks.run(server));
            reservations(server);
            auxiliary(server);
            // The natural probe runs after this method returns, so finish is not called here.
            // finishNatural exists to merge its results and finish later.
            if (Boolean.getBoolean("structureauthority.natural.qa")) {
                defer = true;
                AuthorityNaturalProbe.start(server);
                return;
            }

            if (Boolean.getBoolean("structureauthority.reload.qa")) {
                TowerSafety.Snapshot beforeReload = StructureAuthority.current(level);
                defer = true;
                // The reload completes asynchronously, and whenComplete may run on another thread.
                // server.execute moves the checks back onto the server thread before they inspect
                // level state. A reload failure is recorded, but the checks and finish still run.
                server.reloadResources(server.getPackRepository().getSelectedIds()).whenComplete((ignored, error) -> {
                    server.execute(() -> {
                        if (error != null) {
                            errors.add("Real reload failed: " + error);
                        }
                        check("actual_datapack_reload_invalidates_certificate",
                                !StructureAuthority.stillMatches(level, beforeReload));
                        check("actual_datapack_reload_refuses_mod_placement", !StructureAuthority.current(level).complete());
                        try {
                            // The history file sits at the world root. A missing file or field
                            // throws and is recorded as an error.
                            JsonObject history = JsonParser.parseString(Files.readString(
                                    server.getWorldPath(LevelResource.ROOT)
                                            .resolve("structure-authority-history.json"))).getAsJsonObject();
                            check("actual_reload_persists_unknown_history",
                                    history.get("tainted").getAsBoolean());
                        } catch (Exception e) {
                            errors.add(e.toString());
                        }
                        finish(server);
                    });
                });
                return;
            }

            TowerSafety.Snapshot beforeReload = StructureAuthority.current(level);
            // Without a real reload, this path invalidates the certificate in-process and checks
            // the same two outcomes as the reload path.
            StructureAuthority.invalidate();
            check("reload_invalidates_existing_certificate",
                    !StructureAuthority.stillMatches(level, beforeReload));
            check("reload_refuses_placements", !StructureAuthority.current(level).complete());
        } catch (Throwable e) {
            errors.add(e.toString());
            e.printStackTrace();
        } finally {
            if (!defer) {
                finish(server);
            }
        }
    }

    /**
     * The same two-phase persistence pattern, applied to an auxiliary lair plan and
     * qa/auxiliary-fixture.json. The first run finds a clear site, applies the plan through the
     * authority, verifies every planned block and the reservation on disk, and checks
     * cross-blocking against both other systems. A restarted run only verifies that the completed
     * entry reloaded and is visible to worker-thread queries.
     */
    private static void auxiliary(MinecraftServer server) throws Exception {
        ServerLevel level = server.overworld();
        for (ServerLevel candidate : server.getAllLevels()) {
            if (candidate.dimension().identifier().toString().equals("authorityqa:flat")) {
                level = candidate;
            }
        }
        Path evidence = Path.of("qa/auxiliary-fixture.json");
        if (Files.exists(evidence)) {
            String id = JsonParser.parseString(Files.readString(evidence)).getAsJsonObject()
                    .get("id").getAsString();
            AuxiliaryReservations.Entry restored = AuxiliaryReservations.fromDisk(server)
                    .snapshot().stream().filter(entry -> entry.id().equals(id))
                    .findFirst().orElseThrow();
            check("abyssal_lair_reservation_survives_jvm_restart", restored.complete());
            check("abyssal_lair_snapshot_published_after_restart",
                    StructureAuthority.reservationConflict(level.getChunkSource().getGeneratorState(),
                            level.dimension().identifier(), restored.box()));
            return;
        }
        NativeShoggothWritePlan plan = null;
        // Tries 40 sites spaced 512 blocks apart from x 200000 at y 65 with seeds 901 onward. A
        // cheap prediction on the padded bounds comes first, then a preload, then the plan's own
        // allowed test, which needs the loaded chunks.
        for (int index = 0; index < 40; index++) {
            NativeShoggothWritePlan candidate = NativeShoggothLairFeature.plan(1,
                    new BlockPos(200_000 + index * 512, 65, 200_000),
                    RandomSource.create(901 + index));
            BoundingBox box = Volumes.pad(candidate.bounds(), 8);
            if (!StructureAuthority.conflicts(level, box)) {
                preload(level, box);
                if (candidate.allowed(level)) {
                    plan = candidate;
                    break;
                }
            }
        }
        if (plan == null) {
            throw new IllegalStateException("No safe exact native Shoggoth plan fixture");
        }
        // The entry count before apply, so exactly one new entry can be confirmed afterwards.
        int before = AuxiliaryReservations.store(server).snapshot().size();
        BoundingBox bounds = plan.bounds();
        check("actual_native_abyssal_plan_commits_through_authority", plan.apply(level));
        // Assumes the entry added by apply is the newest in the snapshot.
        AuxiliaryReservations.Entry entry = AuxiliaryReservations.store(server)
                .snapshot().getLast();
        // Reads every planned position back from the level and requires exactly the planned block
        // state.
        check("abyssal_all_native_plan_voxels_read_back", plan.writes.entrySet().stream()
                .allMatch(write -> selectedLevelForCheck(server).getBlockState(write.getKey())
                        .equals(write.getValue())));
        // The reserved box must equal the plan's exact bounds, without the 8-block padding used
        // when searching.
        check("abyssal_exact_write_volume_reserved_before_commit",
                AuxiliaryReservations.store(server).snapshot().size() == before + 1
                        && entry.complete() && entry.box().equals(bounds));
        check("abyssal_completed_reservation_verified_on_disk",
                AuxiliaryReservations.fromDisk(server).snapshot().stream()
                        .anyMatch(restored -> restored.id().equals(entry.id())
                                && restored.complete()));
        check("abyssal_first_blocks_fnar_final_reservation", NativeReservations.reserve(
                server, level.dimension().identifier(), bounds).isEmpty());
        check("abyssal_first_blocks_battle_tower_authority",
                !new CoverageCertificateProvider().reserve(
                        level, Volumes.pad(bounds, 8), StructureAuthority.current(level)));
        AtomicBoolean knownBeforeLoad = new AtomicBoolean();
        // An effectively final copy of level for the worker lambda.
        ServerLevel workerLevel = level;
        Thread.ofVirtual().start(() -> knownBeforeLoad.set(
                StructureAuthority.reservationConflict(
                        workerLevel.getChunkSource().getGeneratorState(),
                        workerLevel.dimension().identifier(), bounds))).join();
        check("abyssal_reservation_snapshot_safe_on_worker", knownBeforeLoad.get());
        JsonObject evidenceRoot = new JsonObject();
        evidenceRoot.addProperty("id", entry.id());
        evidenceRoot.addProperty("writes", plan.writes.size());
        // Written compactly. The qa directory already exists because reservations created it on a
        // first run.
        Files.writeString(evidence, evidenceRoot.toString());
        fixtures.put("actual_abyssal_plan", Map.of("writes", plan.writes.size(),
                "box", box(bounds), "reservation", entry.id()));
    }

    /**
     * Makes the same choice as the level loops elsewhere, but returns the first match instead of
     * the last.
     */
    private static ServerLevel selectedLevelForCheck(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().toString().equals("authorityqa:flat")) {
                return level;
            }
        }
        return server.overworld();
    }

    /**
     * Called after the deferred natural probe. It merges that probe's checks and fixture into the
     * shared collections, then writes the report and halts.
     */
    public static void finishNatural(MinecraftServer server, Map<String, Boolean> naturalChecks,
                                     Object naturalFixture) {
        checks.putAll(naturalChecks);
        fixtures.put("natural_fnar", naturalFixture);
        finish(server);
    }

    /** Checks that a CQR start overlapping the given volume is rejected by the protected generate call. */
    public static Map<String, Boolean> cqrAgainstFnar(ServerLevel level, BoundingBox fnar) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        ServerChunkCache chunks = level.getChunkSource();
        ChunkGeneratorStructureState state = chunks.getGeneratorState();
        ChunkGenerator generator = chunks.getGenerator();
        boolean overlap = false;
        boolean rejection = false;
        BlockPos center = fnar.getCenter();
        // The chunk containing the volume's center, with floorDiv keeping negatives correct:
        // center x -1 gives chunk -1.
        ChunkPos chunkPos = new ChunkPos(
                Math.floorDiv(center.getX(), 16), Math.floorDiv(center.getZ(), 16));
        // Tries every structure in the cqrepoured namespace, in registry order. Only the first
        // whose raw start at that chunk intersects the volume is tested, then the loop breaks.
        for (Holder.Reference<Structure> holder : level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE).listElements()
                .filter(value -> value.key().identifier().getNamespace().equals("cqrepoured"))
                .toList()) {
            StructureStart start = rawForCheck(level, holder, chunkPos);
            if (!start.isValid() || !start.getBoundingBox().intersects(fnar)) {
                continue;
            }
            overlap = true;
            // The scope is closed by try-with-resources even if generate throws.
            try (NativeStructureProtection.Scope ignored = NativeStructureProtection.enter(state)) {
                rejection = !holder.value().generate(holder, level.dimension(),
                        level.registryAccess(), generator, generator.getBiomeSource(),
                        state.randomState().createClimateSampler(
                                SamplerContext.builder().enableCaches().build()),
                        state.randomState(), level.getStructureTemplateManager(),
                        state.getLevelSeed(), chunkPos, 0, level,
                        holder.value().biomes()::contains).isValid();
            }
            break;
        }
        result.put("actual_cqr_raw_start_intersects_completed_fnar", overlap);
        // Rejection counts only when an overlapping start was actually found. Otherwise both
        // results are false.
        result.put("actual_cqr_generate_hook_rejects_completed_fnar", overlap && rejection);
        return result;
    }

    private static StructureStart rawForCheck(ServerLevel level, Holder<Structure> holder,
                                              ChunkPos chunkPos) {
        return StructureAuthority.rawForQa(level, holder, chunkPos);
    }

    /**
     * passed is true only when no check is false and no error was recorded. A failure while
     * writing the report is printed, but the server is still halted. max_heap is in bytes.
     */
    private static void finish(MinecraftServer server) {
        try {
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("checked_at", Instant.now().toString());
            report.put("checks", checks);
            report.put("fixtures", fixtures);
            report.put("errors", errors);
            report.put("passed", !checks.containsValue(false) && errors.isEmpty());
            report.put("natural_tower_generation", false);
            report.put("max_heap", Runtime.getRuntime().maxMemory());
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/structure-authority-runtime.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shuts the server down unconditionally, so every run of the harness ends here once the
        // report is written or its write has failed.
        server.halt(false);
    }

    private AuthorityChecks() {
    }
}
