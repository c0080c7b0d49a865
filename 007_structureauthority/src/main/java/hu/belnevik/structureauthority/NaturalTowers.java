/*
 * Watches overworld chunk loads, queues newly generated chunks per server, and on each server tick
 * advances at most one active candidate toward a natural Battle Tower. A candidate passes cheap
 * checks (spacing, chunk provider, structure coverage, nearby players), then a survey preload
 * around the chunk corner, biome and height checks, planning with the legacy generator, a preload
 * of the planned volume, and a second round of checks. Only then is the site recorded and the plan
 * committed. During the commit, the thread-local COMMITTING lets beforeWrite count writes and
 * require a durable ledger reservation before the first one. Any unexpected throwable pauses the
 * server's pipeline.
 */
package hu.belnevik.structureauthority;

import com.mojang.logging.LogUtils;

import hu.belnevik.battletowers.LegacyTowerGenerator;
import hu.belnevik.battletowers.SurfaceTowerPlan;
import hu.belnevik.battletowers.TowerLedger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public final class NaturalTowers {
    /**
     * Holds one State per server. It is created lazily by a chunk load or by server start, and
     * removed on stopping.
     */
    private static final Map<MinecraftServer, State> STATES = new ConcurrentHashMap<>();
    /**
     * Set only around plan.commit() inside tick. At any other time, or on any other thread,
     * beforeWrite finds null and does nothing.
     */
    private static final ThreadLocal<Active> COMMITTING = new ThreadLocal<>();
    private NaturalTowers() {}
    public static void register() {
        ChunkEvent.Load.BUS.addListener(NaturalTowers::loaded);
        // ready is set only here, so chunks loaded before start are queued but tick ignores them
        // until the server has started.
        ServerStartedEvent.BUS.addListener(e -> STATES.computeIfAbsent(e.getServer(), ignored -> new State()).ready = true);
        TickEvent.ServerTickEvent.Post.BUS.addListener(e -> tick(e.server()));
        ServerStoppingEvent.BUS.addListener(e -> {
            State state = STATES.remove(e.getServer());
            // Closing the active candidate releases the chunk tickets held by its preloaders.
            if (state != null && state.active != null) state.active.close();
        });
    }
    record Candidate(ServerLevel level, ChunkPos chunk) {}
    /**
     * The queue, seen and the two load counters use concurrent types; the plain fields are updated
     * from tick and read by status.
     */
    static final class State {
        final Queue<Candidate> queue = new ConcurrentLinkedQueue<>();
        /**
         * Holds packed chunk positions to keep a chunk from being queued twice. An entry is
         * removed when its candidate is taken and added back when a candidate is deferred.
         */
        final Set<Long> seen = ConcurrentHashMap.newKeySet();
        final AtomicLong fresh = new AtomicLong();
        final AtomicLong old = new AtomicLong();
        /**
         * Counts rejections per reason; the TreeMap keeps the reasons sorted by name.
         */
        final Map<String, Integer> reasons = new TreeMap<>();
        volatile boolean ready;
        boolean paused;
        Active active;
        int processed;
        int built;
        int interrupted;
        /**
         * Holds the text of the throwable that paused the pipeline.
         */
        String fatal;
        final List<Result> results = new ArrayList<>();
    }
    /**
     * error is null for a completed tower and holds the exception text for an interrupted one.
     */
    public record Result(NaturalTowerSites.Site site, SurfaceTowerPlan plan,
                         int writes, boolean diskBeforeFirst, String error) {}
    /**
     * Owns up to two preloaders: survey, created with the candidate, and full, created once a plan
     * exists. close releases both.
     */
    static final class Active implements AutoCloseable {
        final Candidate candidate;
        final PaddedVolumePreloader survey;
        PaddedVolumePreloader full;
        SurfaceTowerPlan plan;
        NaturalTowerSites.Site site;
        int writes;
        boolean diskBeforeFirst;
        Active(Candidate candidate) {
            this.candidate = candidate;
            int x = candidate.chunk.getMinBlockX(), z = candidate.chunk.getMinBlockZ();
            // Surveys from 16 blocks below to 16 above the chunk's minimum corner over the full
            // height. For chunk (2,3), x spans 16..48 and z spans 32..64; the planned box must
            // later fit inside the same span.
            survey = new PaddedVolumePreloader(candidate.level, new BoundingBox(x - 16, candidate.level.getMinY(),
                    z - 16, x + 16, candidate.level.getMaxY() - 1, z + 16));
        }
        @Override public void close() { if (full != null) full.close(); survey.close(); }
    }
    private static void loaded(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(Level.OVERWORLD)) return;
        State state = STATES.computeIfAbsent(level.getServer(), ignored -> new State());
        // Chunks loaded from disk are only counted, never queued.
        if (!event.isNewChunk()) { state.old.incrementAndGet(); return; }
        state.fresh.incrementAndGet();
        ChunkPos chunk = event.getChunk().getPos();
        // When 65,536 entries are already waiting, the chunk is dropped without being marked seen.
        // A duplicate fails seen.add and is not queued again.
        if (state.queue.size() < 65_536 && state.seen.add(chunk.pack()))
            state.queue.add(new Candidate(level, chunk));
    }
    /**
     * Also used before any candidate is active, when active is null and only the count changes.
     */
    private static void reject(State state, String reason) {
        state.reasons.merge(reason, 1, Integer::sum);
        if (state.active != null) { state.active.close(); state.active = null; }
    }
    /**
     * Returns the first failed spacing reason, or null if none. Rejected sites are ignored, and
     * ledger entries are measured from their volume centre. tick calls this again after
     * preloading, so a site recorded during the wait is still caught.
     */
    static String spacing(ServerLevel level, int x, int z) {
        BlockPos spawn = level.getRespawnData().pos();
        if (NaturalTowerPolicy.close(x, z, spawn.getX(), spawn.getZ(),
                NaturalTowerPolicy.spawnDistance())) return "spawn_distance";
        for (NaturalTowerSites.Site site : NaturalTowerSites.store(level).sites()) {
            if (!site.phase().equals("rejected")
                    && site.dimension().equals(level.dimension().identifier().toString())
                    && NaturalTowerPolicy.close(x, z, site.x(), site.z(),
                    NaturalTowerPolicy.towerDistance())) return "tower_distance";
        }
        for (TowerLedger.Entry entry : TowerLedger.store(level).entries()) {
            if (entry.dimension().equals(level.dimension().identifier().toString())
                    && NaturalTowerPolicy.close(x, z, entry.volume().getCenter().getX(),
                    entry.volume().getCenter().getZ(), NaturalTowerPolicy.towerDistance()))
                return "tower_distance";
        }
        return null;
    }
    private static void tick(MinecraftServer server) {
        State state = STATES.get(server);
        // Nothing here clears paused, so once set the pipeline stays stopped.
        if (state == null || !state.ready || state.paused) return;
        if (Boolean.getBoolean("structureauthority.towers.suspend.qa")) return;
        try {
            // Requeue the active candidate once every player is beyond its frontier range.
            if (state.active != null && !state.active.candidate.level.players().isEmpty()) {
                Active a = state.active;
                double range = frontierRange(a.candidate.level);
                if (playerDistanceSquared(a.candidate) > range * range) {
                    if (a.writes != 0) throw new IllegalStateException("Cannot defer a partly committed tower");
                    a.close(); state.active = null;
                    // The candidate goes to the back of the queue, and its preload progress is
                    // lost; a later pick starts a new survey.
                    state.queue.add(a.candidate); state.seen.add(a.candidate.chunk.pack());
                }
            }
            if (state.active == null) {
                Candidate nearby = state.queue.peek();
                // With players online, up to 8 candidates may be tried in one tick, so quick
                // rejections don't each cost a tick.
                int attempts = nearby == null || nearby.level.players().isEmpty() ? 1 : 8;
                for (int candidateCount = 0;
                     candidateCount < attempts && state.active == null;
                     candidateCount++) {
                    Candidate candidate = nextCandidate(state);
                    // nextCandidate also returns null when the queue is non-empty but nothing is
                    // within range.
                    if (candidate == null) return;
                    // Clearing seen lets the same chunk be queued again later.
                    state.seen.remove(candidate.chunk.pack());
                    state.processed++;
                    ServerLevel level = candidate.level;
                    String space = spacing(level, candidate.chunk.getMinBlockX(),
                            candidate.chunk.getMinBlockZ());
                    if (space != null) { reject(state, space); continue; }
                    if (!NaturalTowerPolicy.provider(level.getChunkSource().getClass().getSimpleName())) {
                        reject(state, "provider_policy"); continue;
                    }
                    if (!StructureAuthority.current(level).complete()) {
                        reject(state, "unknown_coverage"); continue;
                    }
                    if (playerNearCandidate(candidate)) { reject(state, "player_nearby"); continue; }
                    // The preloader constructor throws if coverage is incomplete, and the outer
                    // catch would then pause the pipeline.
                    state.active = new Active(candidate);
                }
                // Every attempt was rejected, so the next tick tries again.
                if (state.active == null) return;
            }
            Active a = state.active;
            Candidate c = a.candidate;
            ServerLevel level = c.level;
            int x = c.chunk.getMinBlockX(), z = c.chunk.getMinBlockZ();
            // A null plan means the survey is still running. Each poll requests at most 2 more
            // chunks, so a survey covering 16 chunks needs at least 8 ticks.
            if (a.plan == null) {
                if (!a.survey.poll(2)) return;
                // The biome is sampled at y 0 on the chunk's minimum corner.
                Holder<Biome> biome = level.getBiome(new BlockPos(x, 0, z));
                String zone = biome.unwrapKey().orElseThrow().identifier().getPath();
                if (biome.is(BiomeTags.IS_NETHER) || !NaturalTowerPolicy.biome(zone)) {
                    reject(state, "biome_policy"); return;
                }
                // This is the y of the highest motion-blocking, non-leaf block.
                int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                if (surface <= 49) { reject(state, "surface_below_50"); return; }
                // Require 64 blocks of build height below and above the surface.
                if (surface - 64 < level.getMinY() || surface + 64 >= level.getMaxY()) {
                    reject(state, "insufficient_modern_build_height");
                    return;
                }
                // The seed depends only on the world seed and chunk coordinates, so replanning the
                // same chunk gives the same tower. The same seed is stored in the site.
                SurfaceTowerPlan plan = new SurfaceTowerPlan(level, NaturalTowerPolicy.seed(
                        level.getSeed(), c.chunk.x(), c.chunk.z()), surface);
                LegacyTowerGenerator generator = new LegacyTowerGenerator();
                // The generator is given a fixed y of 64, and the measured surface goes into the
                // plan. A type below 1 is a refusal.
                int type = generator.getChosenTowerOrdinal(plan, plan.rand, x, 64, z);
                if (type < 1) { reject(state, "original_terrain_rejected"); return; }
                generator.generate(plan, plan.rand, x, 64, z, type, false);
                BoundingBox build = plan.freeze();
                // For x = 32, the frozen box must stay within 16..48 on x, and likewise on z.
                if (build.minX() < x - 16 || build.maxX() > x + 16
                        || build.minZ() < z - 16 || build.maxZ() > z + 16)
                    throw new IllegalStateException("Pinned tower exceeded audited survey envelope");
                a.plan = plan;
                a.site = new NaturalTowerSites.Site(level.dimension().identifier().toString(), x, z,
                        surface, type, NaturalTowerPolicy.seed(level.getSeed(),
                        c.chunk.x(), c.chunk.z()), "committing", build);
                a.full = new PaddedVolumePreloader(level, build);
            }
            // The full volume is also requested 2 chunks per tick.
            if (!a.full.poll(2)) return;
            String space = spacing(level, x, z);
            if (space != null) { reject(state, space); return; }
            // Players may have moved during preloading, so the 128-block square check is repeated
            // here.
            for (ServerPlayer player : level.players()) {
                if (Math.abs(player.getX() - x) < 128.0 && Math.abs(player.getZ() - z) < 128.0) {
                    reject(state, "player_nearby"); return;
                }
            }
            // Any chunk column touched by the site box padded by 8 that has inhabited time above
            // zero rejects the site.
            BoundingBox pad = Volumes.pad(a.site.box(), 8);
            for (int cx = Math.floorDiv(pad.minX(), 16); cx <= Math.floorDiv(pad.maxX(), 16); cx++)
                for (int cz = Math.floorDiv(pad.minZ(), 16); cz <= Math.floorDiv(pad.maxZ(), 16); cz++)
                    if (level.getChunkSource().getChunkNow(cx, cz).getInhabitedTime() > 0L) {
                        reject(state, "inhabited_chunk"); return;
                    }
            // The site is recorded with phase "committing" before any world write.
            NaturalTowerSites.update(level, a.site);
            try {
                COMMITTING.set(a);
                a.plan.commit();
                a.site = a.site.phase("complete");
                NaturalTowerSites.update(level, a.site);
                state.built++;
                state.results.add(new Result(a.site, a.plan, a.writes, a.diskBeforeFirst, null));
                LogUtils.getLogger().info("Natural Battle Tower complete: chunk={} seed={} type={} writes={}",
                        c.chunk, a.site.seed(), a.site.type(), a.writes);
            } catch (RuntimeException exception) {
                // If the ledger already holds this dimension and box, the partial tower is kept as
                // "interrupted"; otherwise the site becomes "rejected".
                boolean durable = TowerLedger.store(level).entries().stream().anyMatch(entry ->
                        entry.dimension().equals(a.site.dimension()) && entry.volume().equals(a.site.box()));
                a.site = a.site.phase(durable ? "interrupted" : "rejected");
                NaturalTowerSites.update(level, a.site);
                if (durable) {
                    state.interrupted++;
                    state.results.add(new Result(a.site, a.plan, a.writes,
                            a.diskBeforeFirst, exception.toString()));
                    // The finally block still runs on this return.
                    return;
                }
                state.reasons.merge("authority_admission", 1, Integer::sum);
            } finally {
                // On every path the thread-local is cleared, the preloaders are released and the
                // slot is freed.
                COMMITTING.remove(); a.close(); state.active = null;
            }
        } catch (Throwable throwable) {
            state.fatal = throwable.toString();
            if (state.active != null) state.active.close();
            state.active = null; state.paused = true;
            LogUtils.getLogger().error("Natural tower companion stopped safely", throwable);
        }
    }
    /**
     * Runs before each write made during commit. The first write requires an incomplete ledger
     * entry on disk for the same dimension and box, so the commit must reserve one first. The
     * throw propagates out of commit into tick's catch.
     */
    public static void beforeWrite(ServerLevel level) {
        Active active = COMMITTING.get();
        if (active == null) return;
        if (active.writes == 0) {
            active.diskBeforeFirst = TowerLedger.fromDisk(level).entries().stream().anyMatch(entry ->
                    !entry.complete() && entry.dimension().equals(active.site.dimension())
                            && entry.volume().equals(active.site.box()));
            if (!active.diskBeforeFirst)
                throw new IllegalStateException("No durable native tower reservation before first write");
        }
        // When this system property is set, commit stops after exactly 100 counted writes.
        if (Boolean.getBoolean("structureauthority.tower.interrupt.qa") && active.writes == 100)
            throw new IllegalStateException("Intentional natural tower interruption after 100 writes");
        active.writes++;
    }
    static State state(MinecraftServer server) { return STATES.get(server); }
    static void pause(MinecraftServer server) { State state = STATES.get(server); if (state != null) state.paused = true; }
    /**
     * Examples: view distance 10 gives 288; 2 gives 160, raised to 256; 32 gives 640, capped at
     * 512.
     */
    private static int frontierRange(ServerLevel level) {
        int view = level.getServer().getPlayerList().getViewDistance();
        return Math.max(256, Math.min(512, view * 16 + 128));
    }
    /**
     * Distance is measured to the chunk's minimum corner. The result is positive infinity when
     * there are no players.
     */
    private static double playerDistanceSquared(Candidate candidate) {
        double best = Double.POSITIVE_INFINITY;
        double x = candidate.chunk.getMinBlockX(), z = candidate.chunk.getMinBlockZ();
        for (ServerPlayer player : candidate.level.players()) {
            double dx = player.getX() - x, dz = player.getZ() - z;
            best = Math.min(best, dx * dx + dz * dz);
        }
        return best;
    }
    /**
     * Tests a 255-block square around the corner, not a circle.
     */
    private static boolean playerNearCandidate(Candidate candidate) {
        int x = candidate.chunk.getMinBlockX(), z = candidate.chunk.getMinBlockZ();
        for (ServerPlayer player : candidate.level.players())
            if (Math.abs(player.getX() - x) < 128.0 && Math.abs(player.getZ() - z) < 128.0) return true;
        return false;
    }
    /**
     * With no players in the head's level, the queue is plain first in, first out. Otherwise up to
     * 512 entries are rotated through the tail, and the nearest one within frontier range is kept.
     * Given A outside range, then B at 100 and C at 50, C is returned and A and B end up at the
     * tail in that order.
     */
    private static Candidate nextCandidate(State state) {
        Candidate first = state.queue.peek();
        if (first == null) return null;
        if (first.level.players().isEmpty()) return state.queue.poll();
        Candidate best = null; double bestDistance = Double.POSITIVE_INFINITY;
        int window = Math.min(512, state.queue.size());
        for (int index = 0; index < window; index++) {
            Candidate candidate = state.queue.poll(); if (candidate == null) break;
            double distance = playerDistanceSquared(candidate),
                    allowed = frontierRange(candidate.level);
            if (distance <= allowed * allowed && distance < bestDistance) {
                if (best != null) state.queue.add(best);
                best = candidate; bestDistance = distance;
            } else state.queue.add(candidate);
        }
        return best;
    }
    /**
     * Returns a fresh snapshot. An unknown server gives only registered=false; fatal and
     * active_chunk may be null.
     */
    public static Map<String, Object> status(MinecraftServer server) {
        State state = STATES.get(server);
        if (state == null) return Map.of("registered", false);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("registered", true);
        status.put("ready", state.ready);
        status.put("paused", state.paused);
        status.put("queue_size", state.queue.size());
        status.put("processed", state.processed);
        status.put("built", state.built);
        status.put("new_chunks", state.fresh.get());
        status.put("old_chunks", state.old.get());
        status.put("reasons", Map.copyOf(state.reasons));
        status.put("fatal", state.fatal);
        status.put("active_chunk", state.active == null ? null : state.active.candidate.chunk.toString());
        return status;
    }
}
