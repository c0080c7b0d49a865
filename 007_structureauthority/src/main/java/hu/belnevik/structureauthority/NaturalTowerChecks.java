/*
 * Runs an in-server test fixture, one call per server tick, that loads fresh chunks until a
 * natural surface tower is planned and then records named pass/fail checks about it. The mode
 * system property picks the scenario. A plain or "partial" run inspects the first finished or
 * interrupted tower and saves an expected snapshot. A "-first" run injects a competing native
 * reservation into the pending site and expects the tower to be vetoed. A "restart" run reloads
 * that snapshot and compares the world against it. All progress lives in static fields, so tick
 * must be called repeatedly from one thread until finish writes the report and halts the server.
 */
package hu.belnevik.structureauthority;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.abyssal.forge.NativeShoggothStructureGuard;
import hu.belnevik.abyssal.forge.NativeShoggothWritePlan;
import hu.belnevik.battletowers.LegacyTowerGenerator;
import hu.belnevik.battletowers.SurfaceTowerPlan;
import hu.belnevik.battletowers.TowerLedger;
import hu.belnevik.fnar.forge.NativeReservations;
import hu.belnevik.fnar.forge.NativeTags;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class NaturalTowerChecks {
    /**
     * Read once when the class loads, so the scenario is fixed for the whole server session.
     */
    private static final String MODE = System.getProperty("structureauthority.towers.qa", "");
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Insertion-ordered, so the report lists checks in the order they first ran; re-recording a
     * name overwrites its value but keeps its position.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();
    /**
     * Set only by finish; once true, both tick and finish return at once, so the report is written
     * and the server halted a single time.
     */
    private static boolean done;
    /**
     * True once the competing reservation was admitted; it gates the veto branch and stops a
     * second injection.
     */
    private static boolean injected;
    /**
     * Counts every call, including those spent waiting for the tower state to become ready.
     */
    private static int ticks;
    /**
     * Next probe slot, from 0 to 255, in the 16 by 16 chunk grid built below.
     */
    private static int index;
    /**
     * Paired with ticket: both are set when a probe chunk is requested and both are cleared after
     * its load future completes.
     */
    private static CompletableFuture<?> loading;
    private static ChunkPos ticket;
    /**
     * Lazily filled on the first restart tick and then reused while the preloader is still
     * polling.
     */
    private static JsonObject expected;
    private static PaddedVolumePreloader reload;
    /**
     * Remembered so the veto branch can later prove the ledger holds nothing for this box.
     */
    private static NaturalTowerSites.Site vetoSite;

    /**
     * Printing as well as storing leaves each result in the log even if the final report is never
     * written.
     */
    static void check(String name, boolean value) {
        checks.put(name, value);
        System.out.println("NATURAL_TOWER_CHECK " + name + "=" + value);
    }

    public static void tick(MinecraftServer server) {
        if (done) return;
        try {
            ticks++;
            // At the normal rate of 20 ticks per second, 18000 ticks is about fifteen minutes.
            if (ticks > 18_000) throw new IllegalStateException("Natural tower fixture timed out");
            ServerLevel level = server.overworld();
            NaturalTowers.State state = NaturalTowers.state(server);
            // Fatal errors are only inspected after the state reports ready.
            if (state == null || !state.ready) return;
            if (state.fatal != null) throw new IllegalStateException(state.fatal);
            // Pausing on every restart tick keeps natural generation from building new towers
            // while the old volume reloads.
            if (MODE.contains("restart")) {
                NaturalTowers.pause(server);
                restart(server);
                return;
            }
            // Injects at most once, for a site that already has a plan, and only when the padded
            // box is fully loaded and still unclaimed, so the injected claim is the one thing that
            // can stop this tower.
            if (MODE.endsWith("-first") && !injected && state.active != null && state.active.plan != null) {
                NaturalTowers.Active active = state.active;
                BoundingBox box = active.site.box();
                if (StructureAuthority.allLoaded(level, Volumes.pad(box, 8))
                    && !StructureAuthority.conflicts(level, Volumes.pad(box, 8))) {
                    if (MODE.equals("fnar-first")) {
                        // The result is an Optional: present means the reservation was granted.
                        injected = NativeReservations.reserve(server, level.dimension().identifier(), box).isPresent();
                    } else {
                        NativeShoggothWritePlan veto = new NativeShoggothWritePlan();
                        ((AbyssalPlanKind) (Object) veto).authority$kind(AbyssalPlanKind.Kind.LAIR);
                        veto.put(box.getCenter(), Blocks.STONE.defaultBlockState());
                        // A one-block stone write at the box centre; injected is true only when
                        // apply reports success.
                        injected = veto.apply(level);
                    }
                    if (injected) {
                        vetoSite = active.site;
                        check("earlier_native_" + MODE + "_reservation_admitted", true);
                    }
                }
            }
            // The veto is seen once the active site has been cleared and the authority_admission
            // rejection counter is positive.
            if (injected && state.active == null && state.reasons.getOrDefault("authority_admission", 0) > 0) {
                NaturalTowers.pause(server);
                check("actual_new_chunk_surface_plan_vetoed_before_first_write", state.built == 0 && state.interrupted == 0);
                check("rejected_natural_tower_has_no_owning_tower_reservation", TowerLedger.store(level).entries().stream()
                    .noneMatch(entry -> entry.volume().equals(vetoSite.box())));
                finish(server, null);
                return;
            }
            // Only the first result is examined, and pausing stops any further tower from being
            // built during the checks.
            if (!state.results.isEmpty()) {
                NaturalTowers.pause(server);
                if (injected) {
                    check("actual_new_chunk_surface_plan_vetoed_before_first_write", false);
                    finish(server, null);
                    return;
                }
                NaturalTowers.Result result = state.results.getFirst();
                NaturalTowerSites.Site site = result.site();
                check("real_new_chunk_event_triggered_plan", state.fresh.get() > 0L && state.processed > 0);
                check("real_surface_plan_class", result.plan().getClass() == SurfaceTowerPlan.class);
                // Chunk coordinates come from floorDiv, so block x = -1 maps to chunk -1 rather
                // than 0.
                check("legacy_world_and_chunk_seed", site.seed()
                    == NaturalTowerPolicy.seed(level.getSeed(), Math.floorDiv(site.x(), 16), Math.floorDiv(site.z(), 16)));
                check("reference_pack_spawn_distance_160", NaturalTowerPolicy.spawnDistance() == 160
                    && NaturalTowers.spacing(level, 0, 0) != null);
                check("reference_pack_tower_distance_320", NaturalTowerPolicy.towerDistance() == 320);
                // close is true below 160 blocks, so a site exactly 160 blocks from the respawn
                // point still passes.
                check("actual_site_respects_spawn_distance", !NaturalTowerPolicy.close(site.x(), site.z(),
                    level.getRespawnData().pos().getX(), level.getRespawnData().pos().getZ(), 160));
                check("exact_padded_full_chunks_loaded", StructureAuthority.allLoaded(level, Volumes.pad(site.box(), 8)));
                check("durable_native_reservation_before_first_write", result.diskBeforeFirst());
                TowerLedger.Entry ledger = TowerLedger.fromDisk(level).entries().stream()
                    .filter(entry -> entry.volume().equals(site.box())).findFirst().orElseThrow();
                // In partial mode the tower must stop after exactly 100 writes with an error
                // recorded and an incomplete ledger entry; otherwise every planned write must land
                // and the phase must read complete.
                boolean restart = MODE.equals("partial");
                check("owning_ledger_completion_matches", ledger.complete() != restart);
                check("natural_position_journal_durable", NaturalTowerSites.fromDisk(level).sites().stream().anyMatch(value -> value.equals(site)));
                check("actual_original_geometry_fully_applied", restart
                    ? result.writes() == 100 && result.error() != null
                    : result.writes() == result.plan().writeCount() && site.phase().equals("complete"));
                // Spawner and chest counts are only checked on a full build, where every planned
                // block is present.
                if (!restart) {
                    check("native_16_spawners", result.plan().spawners().size() == 16 && result.plan().spawners().keySet()
                        .stream().allMatch(pos -> level.getBlockEntity(pos) instanceof SpawnerBlockEntity));
                    check("native_18_chest_halves", result.plan().chests().size() == 18 && result.plan().chests().keySet()
                        .stream().allMatch(pos -> level.getBlockEntity(pos) instanceof ChestBlockEntity));
                }
                reciprocal(server, site);
                // Saving before the snapshot means the disk holds what the restart run will
                // compare against.
                server.saveEverything(false, true, true);
                JsonObject snapshot = snapshot(server, result);
                Files.createDirectories(Path.of("qa"));
                // The restart modes read this file as their expected state.
                Files.writeString(Path.of("qa/natural-tower-expected.json"), JSON.toJson(snapshot) + "\n");
                finish(server, snapshot);
                return;
            }
            // join rethrows any chunk load failure, which the catch below records as an error.
            if (ticket != null && loading.isDone()) {
                loading.join();
                level.getChunkSource().removeTicketWithRadius(TicketType.PLAYER_LOADING, ticket, 0);
                ticket = null;
                loading = null;
            }
            // A new probe chunk is requested only when nothing is pending: no open ticket, no
            // active site and an empty queue.
            if (ticket == null && state.active == null && state.queue.isEmpty()) {
                if (index >= 256) throw new IllegalStateException("No natural tower in 256 real chunk loads");
                int itemIndex = index++;
                // Probe chunks sit 24 chunks (384 blocks) apart, starting at chunk 50; for
                // example, index 17 gives chunk (74, 74) and index 255 gives chunk (410, 410).
                int dx = 50 + (itemIndex % 16) * 24;
                int dz = 50 + (itemIndex / 16) * 24;
                ticket = new ChunkPos(dx, dz);
                level.getChunkSource()
                    .addTicketWithRadius(TicketType.PLAYER_LOADING, ticket, 0);
                // Requesting FULL status with load set to true makes the chunk generate, while the
                // ticket keeps it loaded until release.
                loading = level.getChunkSource().getChunkFuture(
                    ticket.x(), ticket.z(), ChunkStatus.FULL, true);
            }
        } catch (Throwable throwable) {
            // Catching Throwable means that errors, failed checks and timeouts all end the run
            // through finish.
            errors.add(throwable.toString());
            finish(server, null);
        }
    }

    /**
     * Proves that an existing tower blocks every other writer. A one-block box at its centre must
     * be refused by the fnar reservation, by the abyssal conflict query, by a real abyssal apply
     * that leaves the block unchanged, and by a worker-thread snapshot query. A CQR-against-fnar
     * check then runs over the full-height column. Finally, replaying the same tower into a fresh
     * plan must fail at commit.
     */
    private static void reciprocal(MinecraftServer server, NaturalTowerSites.Site site) throws Exception {
        ServerLevel level = server.overworld();
        BlockPos center = site.box().getCenter();
        BoundingBox hit = new BoundingBox(center);
        check("natural_tower_blocks_fnar_final_reserve",
            NativeReservations.reserve(server, level.dimension().identifier(), hit).isEmpty());
        NativeShoggothWritePlan shog = new NativeShoggothWritePlan();
        shog.put(center, Blocks.DIAMOND_BLOCK.defaultBlockState());
        // Captured before the attempted apply, so the check can show the block stayed the same.
        var blocked = level.getBlockState(center);
        check("natural_tower_blocks_abyssal_future_query", NativeShoggothStructureGuard.conflicts(level, hit));
        check("natural_tower_blocks_actual_abyssal_apply", !shog.apply(level) && level.getBlockState(center).equals(blocked));
        // Runs on the common pool to exercise the off-thread path; a TimeoutException after 30
        // seconds propagates to the caller.
        check("worker_immutable_snapshot_sees_natural_tower", CompletableFuture.supplyAsync(
            () -> StructureAuthority.reservationConflict(level.getChunkSource().getGeneratorState(),
                level.dimension().identifier(), Volumes.pad(hit, 8))).get(30L, TimeUnit.SECONDS));
        AuthorityChecks.cqrAgainstFnar(level, new BoundingBox(site.box().minX(), level.getMinY(),
            site.box().minZ(), site.box().maxX(), level.getMaxY() - 1, site.box().maxZ()))
            .forEach((name, value) -> check(name.replace("completed_fnar", "natural_tower"), value));
        SurfaceTowerPlan surface = new SurfaceTowerPlan(level, site.seed(), site.surface());
        LegacyTowerGenerator generator = new LegacyTowerGenerator();
        generator.getChosenTowerOrdinal(surface, surface.rand, site.x(), 64, site.z());
        generator.generate(surface, surface.rand, site.x(), 64, site.z(), site.type(), false);
        boolean secondRejected = false;
        try {
            // Only IllegalStateException counts as a rejection; any other exception propagates and
            // fails the run.
            surface.commit();
        } catch (IllegalStateException expectedSecond) {
            secondRejected = true;
        }
        check("second_tower_rejected_before_mutation", secondRejected);
    }

    /**
     * Builds the expected record: the site, world seed and scope hash, then each planned position
     * with its current block state and, where present, full block-entity NBT. It adds a SHA-256
     * over every planned write, applied or not, as one line per write in the form "x, y, z=state".
     */
    private static JsonObject snapshot(MinecraftServer server, NaturalTowers.Result result) {
        ServerLevel level = server.overworld();
        JsonObject object = new JsonObject();
        NaturalTowerSites.Site site = result.site();
        object.add("site", JSON.toJsonTree(site));
        object.addProperty("seed", level.getSeed());
        object.addProperty("scope", StructureAuthority.current(level).generatorAndPackHash());
        JsonArray blocks = new JsonArray();
        // A partial build only records as many entries as were written, taken in the plan map's
        // iteration order; for example, 100 writes keep the first 100 positions.
        int limit = site.phase().equals("complete") ? Integer.MAX_VALUE : result.writes();
        int written = 0;
        for (BlockPos position : result.plan().writes().keySet()) {
            // With a limit of 100, entries 0 to 99 are added and the 101st breaks the loop.
            if (written++ >= limit) break;
            JsonObject block = new JsonObject();
            block.addProperty("x", position.getX());
            block.addProperty("y", position.getY());
            block.addProperty("z", position.getZ());
            block.addProperty("state", NbtUtils.writeBlockState(level.getBlockState(position)).toString());
            BlockEntity blockEntity = level.getBlockEntity(position);
            if (blockEntity != null) {
                block.addProperty("nbt", blockEntity.saveWithFullMetadata(server.registryAccess()).toString());
            }
            blocks.add(block);
        }
        object.add("blocks", blocks);
        StringBuilder digest = new StringBuilder();
        result.plan().writes().forEach((position, state) -> digest.append(position.toShortString())
            .append('=').append(NbtUtils.writeBlockState(state)).append('\n'));
        object.addProperty("plan_sha256", Catalog.sha(digest.toString().getBytes(StandardCharsets.UTF_8)));
        object.addProperty("written", result.writes());
        return object;
    }

    /**
     * Called each restart tick until the padded site volume is loaded. It then compares every
     * saved voxel and block entity as parsed tags, checks the ledger, journal phase and scope,
     * reruns the reciprocal probes on the rebuilt site, and finishes.
     */
    private static void restart(MinecraftServer server) throws Exception {
        ServerLevel level = server.overworld();
        if (expected == null) {
            expected = JsonParser.parseString(Files.readString(Path.of("qa/natural-tower-expected.json"))).getAsJsonObject();
            JsonObject site = expected.getAsJsonObject("site");
            BoundingBox box = JSON.fromJson(site.get("box"), BoundingBox.class);
            reload = new PaddedVolumePreloader(level, box);
        }
        // Returns early until the preloader reports ready, so later ticks resume from here.
        if (!reload.poll(2)) return;
        check("restart_exact_scope_still_certified", StructureAuthority.current(level).complete()
            && expected.get("scope").getAsString().equals(StructureAuthority.current(level).generatorAndPackHash()));
        boolean voxels = true;
        int fullEntities = 0;
        for (JsonElement element : expected.getAsJsonArray("blocks")) {
            JsonObject block = element.getAsJsonObject();
            BlockPos position = new BlockPos(block.get("x").getAsInt(), block.get("y").getAsInt(), block.get("z").getAsInt());
            // Comparing parsed tags rather than strings avoids false mismatches from formatting
            // alone.
            voxels &= NativeTags.parse(block.get("state").getAsString()).equals(NbtUtils.writeBlockState(level.getBlockState(position)));
            if (block.has("nbt")) {
                BlockEntity entity = level.getBlockEntity(position);
                // fullEntities counts every expected block entity, whether or not it matched.
                voxels &= entity != null && NativeTags.parse(block.get("nbt").getAsString()).equals(entity.saveWithFullMetadata(server.registryAccess()));
                fullEntities++;
            }
        }
        check("every_written_voxel_and_full_block_entity_nbt_reloaded", voxels);
        check("restart_snapshot_not_empty", expected.getAsJsonArray("blocks").size() > 0);
        JsonObject saved = expected.getAsJsonObject("site");
        BoundingBox box = JSON.fromJson(saved.get("box"), BoundingBox.class);
        // Only "partial-restart" expects an interrupted tower with an incomplete ledger entry;
        // plain "restart" expects a completed one.
        boolean restart = MODE.equals("partial-restart");
        TowerLedger.Entry ledger = TowerLedger.fromDisk(level).entries().stream()
            .filter(entry -> entry.volume().equals(box)).findFirst().orElseThrow();
        check("restart_owning_ledger_still_complete_or_interrupted", ledger.complete() != restart);
        check("restart_natural_position_journal_retained", NaturalTowerSites.fromDisk(level).sites().stream()
            .anyMatch(value -> value.box().equals(box) && value.phase().equals(restart ? "interrupted" : "complete")));
        reciprocal(server, new NaturalTowerSites.Site(saved.get("dimension").getAsString(), saved.get("x").getAsInt(),
            saved.get("z").getAsInt(), saved.get("surface").getAsInt(), saved.get("type").getAsInt(),
            saved.get("seed").getAsLong(), saved.get("phase").getAsString(), box));
        // Any non-zero count would mean natural generation built a tower in this session, which
        // should only have loaded old chunks.
        check("old_chunks_not_automatically_regenerated", NaturalTowers.state(server).built == 0);
        reload.close();
        JsonObject result = new JsonObject();
        result.addProperty("checked_blocks", expected.getAsJsonArray("blocks").size());
        result.addProperty("checked_block_entities", fullEntities);
        result.addProperty("plan_sha256", expected.get("plan_sha256").getAsString());
        finish(server, result);
    }

    /**
     * Stops generation, closes the preloader and releases any open probe ticket, then writes
     * qa/natural-tower-runtime.json and saves. The run passes only with no false check and no
     * recorded error. halt runs in finally, so the server stops even if writing the report throws.
     */
    private static void finish(MinecraftServer server, Object details) {
        if (done) return;
        done = true;
        try {
            NaturalTowers.pause(server);
            if (reload != null) reload.close();
            if (ticket != null) {
                server.overworld().getChunkSource()
                    .removeTicketWithRadius(TicketType.PLAYER_LOADING, ticket, 0);
            }
            LinkedHashMap<String, Object> result = new LinkedHashMap<>();
            result.put("mode", MODE);
            result.put("passed", !checks.containsValue(false) && errors.isEmpty());
            result.put("checks", checks);
            result.put("errors", errors);
            result.put("details", details);
            NaturalTowers.State state = NaturalTowers.state(server);
            if (state != null) result.put("natural_status", Map.of("new_chunks", state.fresh.get(),
                "old_chunks", state.old.get(), "processed", state.processed, "built", state.built,
                "interrupted", state.interrupted, "reasons", state.reasons));
            result.put("max_heap", Runtime.getRuntime().maxMemory());
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/natural-tower-runtime.json"), JSON.toJson(result) + "\n");
            server.saveEverything(false, true, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            server.halt(false);
        }
    }

    private NaturalTowerChecks() {
    }
}
