/*
 * Adds Runium ore veins to Overworld chunks through per-server state that the server tick drives.
 * Chunk load events queue positions in Work and can record a newly generated chunk as witnessed
 * fresh. Unload events cancel those entries. Each tick either waits on the one outstanding
 * background task (a fresh-chunk prediction or a journal claim) or polls due positions, so a
 * server never has two tasks in flight. A vein is written only after the journal claim succeeds
 * and every placement check has been repeated against the chunk as it is at that moment.
 */
package hu.belnevik.aoa.runium;

import com.mojang.logging.LogUtils;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.battletowers.TowerSafety;
import hu.belnevik.structureauthority.PublicationGate;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkRuniumProvenance;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Places seed-deterministic Runium veins in Overworld stone.
 *
 * <p>Each chunk attempt is recorded in a per-region journal before the world is changed, so a chunk
 * is only ever attempted once.
 */
public final class OverworldRunium {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Most queue entries examined in one tick; the loop stops sooner once a background task is
     * started.
     */
    private static final int CHECKS_PER_TICK = 16;
    /**
     * Caps both the retry queue and the fresh-chunk map: the queue drops new positions when full,
     * and the map evicts its oldest entry.
     */
    private static final int MAX_PENDING = 4096;
    /**
     * Finished positions remembered so that later load events in the same session do not queue
     * them again; past this size the oldest is forgotten.
     */
    private static final int MAX_RECENT = 8192;
    /**
     * UPDATE_CLIENTS without UPDATE_NEIGHBORS sends the change to clients without notifying
     * neighbors, and UPDATE_KNOWN_SHAPE skips neighbor shape updates.
     */
    private static final int UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
    private static final String ORE_ID = "runium_ore";
    private static final String JOURNAL_DIR = "aoa3_runium_overworld_v1";

    /**
     * Weak keys let a discarded server's state be collected, and clear removes the entry
     * explicitly when the server stops.
     */
    private static final Map<MinecraftServer, Work> WORK = new WeakHashMap<>();
    private static final ForgeConfigSpec.IntValue CHANCE;
    private static final ForgeConfigSpec SPEC;
    private static RegistryObject<Block> ore;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // At 0, RuniumPlan.selected never passes because its roll is at least 0; at 100 it always
        // passes because the roll is below 100.
        CHANCE = builder.comment(
                "Percent of Overworld chunks considered for one vein. 0 disables placement. "
                        + "Changes affect only chunks with no attempt recorded.")
                .defineInRange("candidateChancePercent", RuniumPlan.DEFAULT_CHANCE_PERCENT, 0, 100);
        SPEC = builder.build();
    }

    public static void register(FMLJavaModLoadingContext context) {
        ore = AoaLegacy.BLOCKS.register(ORE_ID, () -> new Block(BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(3.0F, 3.0F)
                .requiresCorrectToolForDrops()
                .setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id(ORE_ID)))));
        AoaLootItems.item(ORE_ID, properties -> new BlockItem(ore.get(),
                properties.useBlockDescriptionPrefix()));
        context.registerConfig(ModConfig.Type.SERVER, SPEC, "aoa3-runium-overworld-server.toml");

        ChunkEvent.Load.BUS.addListener(event -> {
            if (event.getLevel() instanceof ServerLevel level
                    && level.dimension() == Level.OVERWORLD
                    && event.getChunk() instanceof LevelChunk chunk) {
                // A load counts as fresh only for a newly generated chunk that the plan selects
                // and FreshRuniumOrigin accepts. Otherwise null is passed, which removes any
                // earlier fresh record for this position.
                boolean fresh = event.isNewChunk() && selected(level, chunk.getPos())
                        && FreshRuniumOrigin.witnessed(level, chunk);
                work(level.getServer()).enqueue(chunk.getPos(), fresh ? chunk : null);
            }
        });
        ChunkEvent.Unload.BUS.addListener(event -> {
            if (event.getLevel() instanceof ServerLevel level
                    && level.dimension() == Level.OVERWORLD
                    && event.getChunk() instanceof LevelChunk chunk) {
                // Dropping the fresh record here makes any prediction begun on this chunk object
                // fail its later witnessed check.
                work(level.getServer()).cancel(chunk.getPos());
                FreshRuniumOrigin.unload(chunk);
            }
        });
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> tick(event.server()));
        ServerStoppedEvent.BUS.addListener(event -> clear(event.getServer()));
    }

    private static synchronized Work work(MinecraftServer server) {
        return WORK.computeIfAbsent(server, ignored -> new Work());
    }

    private static synchronized void clear(MinecraftServer server) {
        WORK.remove(server);
    }

    /**
     * While an attempt or prediction is outstanding, nothing new is polled. Its finish step runs
     * on the server thread only once the future is done, and polling resumes on the next tick.
     */
    private static void tick(MinecraftServer server) {
        Work work = work(server);
        work.advance();
        ServerLevel level = server.overworld();
        if (work.attempt != null) {
            if (work.attempt.consumed().isDone()) finishAttempt(level, work);
            return;
        }
        if (work.prediction != null) {
            if (work.prediction.result().isDone()) finishPrediction(level, work);
            return;
        }

        int chance = CHANCE.get();
        for (int step = 0; step < CHECKS_PER_TICK; step++) {
            RuniumRetryQueue.Entry<ChunkPos> entry = work.poll();
            if (entry == null) return;
            ChunkPos pos = entry.key();
            long seed = level.getSeed();
            if (!RuniumPlan.selected(seed, pos.x(), pos.z(), chance)) continue;
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
            // An unloaded chunk is retried with sourcePending false, which counts toward the
            // queue's limit of consecutive misses.
            if (chunk == null) {
                work.retry(entry, false);
                continue;
            }

            TowerSafety.Snapshot snapshot = StructureAuthority.current(level);
            // Waiting for a receipt passes sourcePending true, which resets the miss count, so
            // this wait never exhausts the miss limit.
            if (!QuarkRuniumProvenance.hasReceipt(level, pos)) {
                work.retry(entry, true);
                continue;
            }
            // With a complete snapshot the vein is chosen right away. A protected chunk, or one
            // with no safe candidate, still starts an attempt with a null vein, which claims the
            // journal byte so the chunk is never tried again.
            if (snapshot.complete()) {
                Vein immutable = protectedChunk(chunk) ? null : findVein(level, chunk, snapshot);
                beginAttempt(level, work, pos, immutable, null);
                return;
            }
            // Without a complete snapshot, only chunks witnessed fresh go on; others wait until
            // the snapshot completes or a fresh record appears.
            if (!work.witnessed(chunk)) {
                work.retry(entry, true);
                continue;
            }
            // A protected fresh chunk is dropped without any journal claim, unlike on the
            // complete-snapshot path.
            if (protectedChunk(chunk)) continue;
            CurrentRuniumCoverage coverage = CurrentRuniumCoverage.acquire(level, snapshot);
            if (coverage == null) {
                work.retry(entry, true);
                continue;
            }
            List<Vein> ready = candidates(seed, pos).stream()
                    .filter(vein -> freshSafe(level, chunk, vein, coverage)).toList();
            if (ready.isEmpty()) continue;

            // Picks the first candidate in plan order whose shell the coverage predicts clear, or
            // null when none is.
            CompletableFuture<Vein> future = CompletableFuture.supplyAsync(() -> ready.stream()
                    .filter(vein -> coverage.predictClear(vein.shell()))
                    .findFirst()
                    .orElse(null), Util.backgroundExecutor());
            work.prediction = new FreshPrediction(chunk, coverage, future);
            return;
        }
    }

    private static boolean selected(ServerLevel level, ChunkPos pos) {
        return RuniumPlan.selected(level.getSeed(), pos.x(), pos.z(), CHANCE.get());
    }

    /**
     * The prediction is taken out of Work first, so polling resumes next tick whatever happens
     * below. Every check is repeated because the config or the chunk may have changed while the
     * task ran. The chunk must still be selected, loaded as the same witnessed object,
     * unprotected, and freshSafe for the vein. Any failure leaves the chunk out of the queue
     * without a journal claim.
     */
    private static void finishPrediction(ServerLevel level, Work work) {
        FreshPrediction prediction = work.prediction;
        work.prediction = null;
        LevelChunk predictedChunk = prediction.chunk();
        ChunkPos pos = predictedChunk.getPos();
        try {
            Vein vein = prediction.result().join();
            if (vein == null || !selected(level, pos) || !work.witnessed(predictedChunk)) return;
            // Identity comparison rejects a chunk that was unloaded and loaded again as a new
            // object.
            LevelChunk current = level.getChunkSource().getChunkNow(pos.x(), pos.z());
            if (current != predictedChunk || protectedChunk(current)
                    || !freshSafe(level, current, vein, prediction.coverage())) return;
            beginAttempt(level, work, pos, vein, prediction);
        } catch (CompletionException exception) {
            LOGGER.debug("AoA Runium fresh prediction failed at {}", pos, exception);
        }
    }

    /**
     * Starts the journal claim on the IO pool and stores it as the one outstanding attempt; the
     * world is untouched until finishAttempt sees the result.
     */
    private static void beginAttempt(
            ServerLevel level,
            Work work,
            ChunkPos pos,
            Vein vein,
            FreshPrediction prediction) {
        long seed = level.getSeed();
        Path directory = level.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("data").resolve(JOURNAL_DIR);
        CompletableFuture<Boolean> consumed = CompletableFuture.supplyAsync(() -> {
            try {
                return RuniumJournal.consume(directory, seed, pos.x(), pos.z());
            } catch (IOException exception) {
                throw new CompletionException(exception);
            }
        }, Util.ioPool());
        work.attempt = new Attempt(pos, vein, consumed, prediction);
    }

    /**
     * A journal failure is warned about once per server state, and the position is neither
     * requeued nor marked finished. Otherwise the position is marked finished. The vein is written
     * only if this call claimed the byte, a vein exists, placement is enabled and the rechecks
     * pass. Once the byte is claimed, any failed check means this chunk never gets a vein.
     */
    private static void finishAttempt(ServerLevel level, Work work) {
        Attempt attempt = work.attempt;
        work.attempt = null;
        boolean consumed;
        try {
            consumed = attempt.consumed().join();
        } catch (CompletionException exception) {
            if (!work.journalErrorLogged) {
                LOGGER.warn("AoA Runium journal write or validation failed. Affected chunks were not changed.",
                        exception.getCause());
                work.journalErrorLogged = true;
            }
            return;
        }
        FreshPrediction prediction = attempt.fresh();
        // Must be read before work.finish, because finish cancels the position and removes its
        // fresh record, after which witnessed would always be false.
        boolean sameLoadedChunk = prediction == null || work.witnessed(prediction.chunk());
        work.finish(attempt.pos());
        int chance = CHANCE.get();
        // False means the journal byte was already set for this chunk, so nothing is written.
        if (!consumed || attempt.vein() == null || chance == 0) return;
        ChunkPos pos = attempt.pos();
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
        Vein vein = attempt.vein();
        if (chunk == null || protectedChunk(chunk)) return;
        if (prediction == null) {
            if (safe(level, chunk, vein, StructureAuthority.current(level))) write(level, chunk, vein);
            return;
        }
        if (!sameLoadedChunk || chunk != prediction.chunk()) return;
        // The rechecks and the write happen while holding this server's PublicationGate monitor,
        // so other code that holds it cannot interleave with them.
        synchronized (PublicationGate.monitor(level.getServer())) {
            if (selected(level, pos) && freshSafe(level, chunk, vein, prediction.coverage())) {
                write(level, chunk, vein);
            }
        }
    }

    /**
     * Requires stone before, a true setBlock and the ore after, for each cell. A cell joins
     * written before its checks, so a cell that setBlock changed but that failed verification is
     * still rolled back. On any RuntimeException, each written cell now holding the ore is reset
     * to stone.
     */
    private static void write(ServerLevel level, LevelChunk chunk, Vein vein) {
        ArrayList<BlockPos> written = new ArrayList<>(vein.cells().size());
        BlockState runium = ore.get().defaultBlockState();
        try {
            for (BlockPos cell : vein.cells()) {
                written.add(cell);
                if (!chunk.getBlockState(cell).is(Blocks.STONE)
                        || !level.setBlock(cell, runium, UPDATE_FLAGS)
                        || !chunk.getBlockState(cell).is(ore.get())) {
                    throw new IllegalStateException("Runium write rejected at " + cell);
                }
            }
        } catch (RuntimeException exception) {
            for (BlockPos cell : written) {
                if (chunk.getBlockState(cell).is(ore.get())) {
                    level.setBlock(cell, Blocks.STONE.defaultBlockState(), UPDATE_FLAGS);
                }
            }
            LOGGER.warn("AoA Runium vein write failed at {}", chunk.getPos(), exception);
        }
    }

    /**
     * True when the chunk has any block entity, valid structure start or non-empty structure
     * reference.
     */
    private static boolean protectedChunk(LevelChunk chunk) {
        return !chunk.getBlockEntitiesPos().isEmpty()
                || chunk.getAllStarts().values().stream().anyMatch(StructureStart::isValid)
                || chunk.getAllReferences().values().stream().anyMatch(references -> !references.isEmpty());
    }

    private static Vein findVein(ServerLevel level, LevelChunk chunk, TowerSafety.Snapshot snapshot) {
        return candidates(level.getSeed(), chunk.getPos()).stream()
                .filter(vein -> safe(level, chunk, vein, snapshot))
                .findFirst()
                .orElse(null);
    }

    /**
     * The first cell has the smallest x and z and all cells share y, so the shell is one block
     * larger on every side. For cells (17,20,33), (18,20,33) and (18,20,34), the shell spans x 16
     * to 19, y 19 to 21 and z 32 to 35.
     */
    private static List<Vein> candidates(long seed, ChunkPos pos) {
        ArrayList<Vein> veins = new ArrayList<>(4);
        for (List<RuniumPlan.Cell> cells : RuniumPlan.candidates(seed, pos.x(), pos.z())) {
            List<BlockPos> actual = cells.stream().map(cell -> new BlockPos(cell.x(), cell.y(), cell.z())).toList();
            BlockPos first = actual.getFirst();
            int maxX = actual.stream().mapToInt(Vec3i::getX).max().orElseThrow();
            int maxZ = actual.stream().mapToInt(Vec3i::getZ).max().orElseThrow();
            BoundingBox shell = new BoundingBox(first.getX() - 1, first.getY() - 1, first.getZ() - 1,
                    maxX + 1, first.getY() + 1, maxZ + 1);
            veins.add(new Vein(actual, shell));
        }
        return veins;
    }

    private static boolean safe(
            ServerLevel level,
            LevelChunk chunk,
            Vein vein,
            TowerSafety.Snapshot snapshot) {
        return eligibleCells(level, chunk, vein)
                && QuarkRuniumProvenance.untouched(level, chunk.getPos(), vein.shell())
                && StructureAuthority.canReserve(level, vein.shell(), snapshot);
    }

    private static boolean freshSafe(
            ServerLevel level,
            LevelChunk chunk,
            Vein vein,
            CurrentRuniumCoverage coverage) {
        return eligibleCells(level, chunk, vein)
                && QuarkRuniumProvenance.freshUntouched(level, chunk.getPos(), vein.shell())
                && coverage.permitsNow(vein.shell());
    }

    /**
     * Rejects the vein when the shell's lowest or highest layer is outside build height or either
     * shell corner is outside the world border, then requires every cell to be stone in this
     * chunk.
     */
    private static boolean eligibleCells(ServerLevel level, LevelChunk chunk, Vein vein) {
        BoundingBox shell = vein.shell();
        if (level.isOutsideBuildHeight(shell.minY()) || level.isOutsideBuildHeight(shell.maxY())
                || !level.getWorldBorder().isWithinBounds(new BlockPos(shell.minX(), shell.minY(), shell.minZ()))
                || !level.getWorldBorder().isWithinBounds(new BlockPos(shell.maxX(), shell.maxY(), shell.maxZ()))) {
            return false;
        }
        return vein.cells().stream().allMatch(cell -> chunk.getBlockState(cell).is(Blocks.STONE));
    }

    /**
     * Every method synchronizes on the Work instance; attempt, prediction and journalErrorLogged
     * are plain fields used by the tick path.
     */
    private static final class Work {
        private final RuniumRetryQueue<ChunkPos> pending = new RuniumRetryQueue<>(MAX_PENDING);
        private final LinkedHashSet<ChunkPos> recent = new LinkedHashSet<>();
        private final LinkedHashMap<ChunkPos, LevelChunk> fresh = new LinkedHashMap<>();
        Attempt attempt;
        FreshPrediction prediction;
        boolean journalErrorLogged;

        synchronized void enqueue(ChunkPos pos, LevelChunk chunk) {
            // Recently finished positions are not queued again; the queue itself ignores
            // duplicates and drops keys when full.
            if (!recent.contains(pos)) pending.enqueue(pos);
            if (chunk != null) {
                fresh.put(pos, chunk);
                if (fresh.size() > MAX_PENDING) fresh.pollFirstEntry();
            } else {
                fresh.remove(pos);
            }
        }

        synchronized void cancel(ChunkPos pos) {
            pending.cancel(pos);
            fresh.remove(pos);
        }

        synchronized boolean witnessed(LevelChunk chunk) {
            return fresh.get(chunk.getPos()) == chunk;
        }

        synchronized void advance() {
            pending.advance();
        }

        synchronized RuniumRetryQueue.Entry<ChunkPos> poll() {
            return pending.poll();
        }

        synchronized void retry(RuniumRetryQueue.Entry<ChunkPos> entry, boolean sourcePending) {
            if (!recent.contains(entry.key())) pending.retry(entry, sourcePending);
        }

        /**
         * Cancels before remembering, so no queued entry or fresh record survives for a finished
         * chunk.
         */
        synchronized void finish(ChunkPos pos) {
            cancel(pos);
            recent.add(pos);
            if (recent.size() > MAX_RECENT) recent.removeFirst();
        }
    }

    private record Vein(List<BlockPos> cells, BoundingBox shell) {
    }

    private record Attempt(
            ChunkPos pos,
            Vein vein,
            CompletableFuture<Boolean> consumed,
            FreshPrediction fresh) {
    }

    private record FreshPrediction(
            LevelChunk chunk,
            CurrentRuniumCoverage coverage,
            CompletableFuture<Vein> result) {
    }

    private OverworldRunium() {
    }
}
