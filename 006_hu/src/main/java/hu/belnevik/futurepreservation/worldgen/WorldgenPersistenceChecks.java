/*
 * Shows that a WorldgenDataEntity and its counters survive a real server restart, using two
 * separate runs. prepareRestart places the crimson nylium block at a fixed far-off overworld
 * position, sets two counters on its block entity, forces a chunk save, and writes a marker JSON
 * holding the position, the expected values and the process id. verifyRestart, in a later JVM,
 * reads that marker, confirms the process id differs, reloads the chunk and checks the block, the
 * entity type and both counters, then writes a pass/fail report. The marker file is the only state
 * the two phases share, so prepare must run first.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.futurepreservation.FuturePreservation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Splits real JVM restart proof into a prepare phase and a later verify phase. */
public final class WorldgenPersistenceChecks {
    /**
     * Written by the prepare phase and read by the verify phase; it carries both the position and
     * the expected values.
     */
    private static final Path MARKER = Path.of("qa/legacy-preservation-future-worldgen-restart.fixture.json");

    public static void prepareRestart(MinecraftServer server) {
        if (!Boolean.getBoolean("hexxit26.legacy_preservation.qa")) {
            throw new IllegalStateException("Explicit QA JVM required");
        }

        ServerLevel level = server.overworld();
        // A fixed position each run; verify takes it from the marker rather than repeating it.
        BlockPos pos = new BlockPos(40_000, 220, 40_000);
        try (WorldgenFixtureChunks.Lease lease = WorldgenFixtureChunks.acquire(level, pos)) {
            level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 514);
            level.setBlock(pos, FuturePreservation.resolveBlock("crimsonnylium").defaultBlockState(), 2);
            // Placing the material must yield a WorldgenDataEntity, or prepare fails before saving
            // or writing the marker.
            if (!(level.getBlockEntity(pos) instanceof WorldgenDataEntity entity)) {
                throw new IllegalStateException("Real persisted marker has no native original BE");
            }

            entity.value("spread", 17.25D);
            entity.value("arbitrary_restart_key", 913.5D);
            // Marks the entity dirty before the flush so the new counter values are part of the
            // save.
            entity.setChanged();
            // Flushes the level's chunks now rather than waiting for a later save.
            level.getChunkSource().save(true);

            LinkedHashMap<String, Object> state = new LinkedHashMap<>();
            // Recording the pid lets verify tell whether it runs in a different process.
            state.put("written_pid", ProcessHandle.current().pid());
            state.put("x", pos.getX());
            state.put("y", pos.getY());
            state.put("z", pos.getZ());
            state.put("spread", 17.25D);
            state.put("arbitrary_restart_key", 913.5D);
            state.put("prepared_native_be_type", BuiltInRegistries.BLOCK_ENTITY_TYPE
                    .getKey(entity.getType()).toString());
            state.put("prepared", true);
            // The marker is written only after the save call has returned.
            Files.createDirectories(MARKER.getParent());
            Files.writeString(MARKER, new GsonBuilder().setPrettyPrinting().create().toJson(state));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static void verifyRestart(MinecraftServer server) {
        LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        try {
            // A missing or unreadable marker throws and is recorded as an error; the check map
            // then stays empty and the report fails.
            JsonObject state = JsonParser.parseString(Files.readString(MARKER)).getAsJsonObject();
            // With the same pid the values could come from memory rather than from disk, so this
            // check fails.
            boolean newProcess = state.get("written_pid").getAsLong() != ProcessHandle.current().pid();
            checks.put("actual_new_jvm_pid", newProcess);
            if (!newProcess) {
                errors.add("Verification must follow an actual server JVM restart");
            }

            BlockPos pos = new BlockPos(state.get("x").getAsInt(), state.get("y").getAsInt(), state.get("z").getAsInt());
            ServerLevel level = server.overworld();
            try (WorldgenFixtureChunks.Lease lease = WorldgenFixtureChunks.acquire(level, pos)) {
                // The original material must be read back from the saved chunk.
                boolean originalMaterial = level.getBlockState(pos)
                        .is(FuturePreservation.resolveBlock("crimsonnylium"));
                checks.put("original_stable_material_restored_from_chunk", originalMaterial);

                BlockEntity entity = level.getBlockEntity(pos);
                boolean nativeEntity = entity instanceof WorldgenDataEntity
                        && entity.getType() == WorldgenDataEntity.TYPE.get();
                checks.put("actual_native_registered_be_reloaded", nativeEntity);
                // The spread and arbitrary BE counters must survive the restart.
                boolean persisted = entity instanceof WorldgenDataEntity data
                        && data.value("spread") == 17.25D
                        && data.value("arbitrary_restart_key") == 913.5D;
                checks.put("original_and_arbitrary_counter_keys_survive_real_restart", persisted);
                if (!originalMaterial || !nativeEntity || !persisted) {
                    errors.add("Actual saved block/entity/counters did not survive restart");
                }
            }
        } catch (Throwable throwable) {
            errors.add(throwable.toString());
        }

        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("checks", checks);
        report.put("errors", errors);
        // Passing needs no errors, at least one check, and every check true.
        report.put("passed", errors.isEmpty() && !checks.isEmpty() && checks.values().stream().allMatch(Boolean::booleanValue));
        try {
            Files.writeString(Path.of("qa/legacy-preservation-future-worldgen-restart.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private WorldgenPersistenceChecks() {
    }
}
