/*
 * Runs a live-server QA scenario that finds a naturally generated Nether spawner block sitting on
 * netherrack and watches that position across real server ticks. begin picks the position, holds a
 * chunk lease, records a first sample and publishes the run in the shared static pending slot. A
 * one-time ServerTickEvent listener then drives tick for that run on the matching server. tick
 * checks the block-entity transition once two ticks have elapsed and the final material once four
 * have elapsed. At eight ticks finish releases the lease, clears pending and writes a JSON report;
 * any thrown error ends the run early with a failed report.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.google.gson.GsonBuilder;

import hu.belnevik.futurepreservation.FuturePreservation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;

/** Follows a naturally placed original spawner over real server ticks as it creates the native BE and spreads. */
public final class WorldgenLifecycleChecks {
    /**
     * Set once the tick listener is registered, so later begin calls never add a second listener.
     * The listener stays registered for the life of the JVM and does nothing while pending is
     * null.
     */
    private static boolean listener;
    /**
     * The one active run: non-null only between a successful begin and finish, and read by the
     * listener on every server tick.
     */
    private static State pending;

    /**
     * Mutable record of one run: the watched position, the lease to release, the starting game
     * time, one-shot flags for the two- and four-tick milestones, and report contents kept in
     * insertion order.
     */
    private static final class State {
        MinecraftServer server;
        ServerLevel level;
        BlockPos pos;
        WorldgenFixtureChunks.Lease lease;
        long start;
        boolean two;
        boolean four;
        Map<String, Boolean> checks = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        List<Map<String, Object>> samples = new ArrayList<>();
    }

    public static void begin(MinecraftServer server) {
        // Only a JVM started with this system property set to true may run the scenario.
        if (!Boolean.getBoolean("hexxit26.legacy_preservation.qa")) {
            throw new IllegalStateException("Explicit QA JVM required");
        }

        // There is a single pending slot, so a second run cannot start until finish has cleared
        // the first.
        if (pending != null) {
            throw new IllegalStateException("Lifecycle QA already pending");
        }

        State state = new State();
        state.server = server;
        state.level = server.getLevel(Level.NETHER);
        try {
            Block germination = FuturePreservation.resolveBlock("netherbiomespawner");

            // Takes the first recorded observation that is a placed nether outcome whose position
            // still holds the pending spawner block with netherrack directly below; any later
            // matches are ignored.
            for (OriginalStructureFeature.Observation observation : OriginalStructureFeature.observations()) {
                if (!observation.kind().equals("nether") || !observation.outcome().equals("placed")) {
                    continue;
                }

                BlockPos pos = new BlockPos(observation.x(), observation.y(), observation.z());
                if (state.level.getBlockState(pos).is(germination)
                        && state.level.getBlockState(pos.below()).is(Blocks.NETHERRACK)) {
                    state.pos = pos;
                    break;
                }
            }

            if (state.pos == null) {
                throw new IllegalStateException("No naturally placed pending spawner above original netherrack condition");
            }

            // The lease is kept in the state so that finish can close it on every exit path,
            // including failures.
            state.lease = WorldgenFixtureChunks.acquire(state.level, state.pos);
            // Elapsed ticks are measured from this game time, so the sample taken right after this
            // is at elapsed 0.
            state.start = state.level.getGameTime();
            // Requires both the block state's flag and the level's actual block-entity lookup to
            // agree that the spawner has no block entity.
            boolean nonTile = !state.level.getBlockState(state.pos).hasBlockEntity()
                    && state.level.getBlockEntity(state.pos) == null;
            state.checks.put("original_non_tile_spawner_is_really_non_block_entity", nonTile);
            if (!nonTile) {
                state.errors.add("Non-tile marker/type mismatch");
            }

            sample(state, 0);
            // Published only after setup succeeded; on failure pending stays null and tick never
            // runs.
            pending = state;
            if (!listener) {
                listener = true;
                // Copies pending into a local on each tick so a finish during tick cannot affect
                // the null check. The server identity check keeps ticks from any other server
                // instance from driving this run.
                TickEvent.ServerTickEvent.Post.BUS.addListener(event -> {
                    State active = pending;
                    if (active != null && event.server() == active.server) {
                        tick(active);
                    }
                });
            }
        } catch (Throwable throwable) {
            // Any setup failure, including no matching spawner, writes a failed report at once;
            // finish also closes the lease if it was acquired.
            state.errors.add(throwable.toString());
            finish(state);
        }
    }

    private static void tick(State state) {
        try {
            // Example: start 1000 and game time 1002 give elapsed 2, which fires the transition
            // milestone below.
            long elapsed = state.level.getGameTime() - state.start;
            // The flag makes each milestone fire once even though elapsed keeps growing, and >=
            // still fires it if a tick was skipped.
            if (!state.two && elapsed >= 2) {
                state.two = true;
                sample(state, elapsed);
                BlockState below = state.level.getBlockState(state.pos.below());
                BlockEntity entity = state.level.getBlockEntity(state.pos.below());
                // Expected state after two ticks: the spawner position is air, and the block below
                // is a WorldgenEntityBlock holding a WorldgenDataEntity of the registered type.
                boolean ok = state.level.getBlockState(state.pos).isAir()
                        && below.getBlock() instanceof WorldgenEntityBlock
                        && entity instanceof WorldgenDataEntity
                        && entity.getType() == WorldgenDataEntity.TYPE.get();
                state.checks.put("real_two_tick_spawner_transition_creates_original_spread_block_entity", ok);
                if (!ok) {
                    state.errors.add("Two-tick transition/BE failed");
                }

                // Writes two counters, reads them straight back, then checks that the full save
                // tag's id string equals the registry key of the entity's type.
                if (entity instanceof WorldgenDataEntity data) {
                    data.value("spread", 13.0D);
                    data.value("qa_phase_counter", 17.25D);
                    boolean counters = data.value("spread") == 13.0D
                            && data.value("qa_phase_counter") == 17.25D;
                    state.checks.put("actual_natural_spread_entity_counter_read_write", counters);
                    Identifier registry = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(data.getType());
                    // A missing id yields an empty string, which never equals a registry key, so
                    // it counts as a mismatch.
                    boolean id = data.saveWithFullMetadata(state.server.registryAccess())
                            .getString("id").orElse("")
                            .equals(registry.toString());
                    state.checks.put("actual_phase_saved_id_matches_registered_native_type", id);
                    // A second sample at the same elapsed value records the counters after the
                    // write.
                    sample(state, elapsed);
                    if (!counters || !id) {
                        state.errors.add("Actual phase BE data/type serialization mismatch");
                    }
                }
            }

            if (!state.four && elapsed >= 4) {
                state.four = true;
                sample(state, elapsed);
                Block below = state.level.getBlockState(state.pos.below()).getBlock();
                // Passes if the block under the former spawner is any one of the three resolved
                // materials.
                boolean spread = List.of("crimsonnylium", "warpednylium", "soulsoil").stream()
                        .anyMatch(id -> below == FuturePreservation.resolveBlock(id));
                state.checks.put("real_following_spread_tick_reaches_original_final_material", spread);
                if (!spread) {
                    state.errors.add("Spread did not reach original final material");
                }
            }

            // The run always ends at eight elapsed ticks, after both milestones have had their
            // chance to fire.
            if (elapsed >= 8) {
                sample(state, elapsed);
                finish(state);
            }
        } catch (Throwable throwable) {
            // A failing tick ends the run; once pending is null, later ticks are ignored.
            state.errors.add(throwable.toString());
            finish(state);
        }
    }

    /**
     * Builds one snapshot row in a fixed key order. The counter columns appear only when the block
     * below holds a WorldgenDataEntity.
     */
    private static void sample(State state, long elapsed) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("elapsed_world_ticks", elapsed);
        row.put("spawner_pos", state.pos.toShortString());
        row.put("spawner_block", BuiltInRegistries.BLOCK.getKey(state.level.getBlockState(state.pos).getBlock()).toString());
        row.put("below_block", BuiltInRegistries.BLOCK.getKey(state.level.getBlockState(state.pos.below()).getBlock()).toString());
        row.put("below_has_block_entity", state.level.getBlockState(state.pos.below()).hasBlockEntity());
        BlockEntity entity = state.level.getBlockEntity(state.pos.below());
        row.put("below_block_entity_class", entity == null ? "none" : entity.getClass().getName());
        row.put("below_block_entity_type", entity == null ? "none" : BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType()).toString());
        if (entity instanceof WorldgenDataEntity data) {
            row.put("spread", data.value("spread"));
            row.put("qa_phase_counter", data.value("qa_phase_counter"));
        }
        state.samples.add(row);
    }

    private static void finish(State state) {
        if (state.lease != null) {
            state.lease.close();
        }
        // Cleared before the report is written, so a write failure still frees the slot for a new
        // begin.
        pending = null;
        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("checks", state.checks);
        report.put("errors", state.errors);
        report.put("samples", state.samples);
        // An empty check map, as after an early setup failure, counts as a failure even when the
        // error list is empty.
        report.put("passed", state.errors.isEmpty()
                && !state.checks.isEmpty()
                && state.checks.values().stream().allMatch(Boolean::booleanValue));
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-future-worldgen-lifecycle.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception exception) {
            // A write failure is rethrown unchecked to whichever caller reached finish.
            throw new IllegalStateException(exception);
        }
    }

    private WorldgenLifecycleChecks() {
    }
}
