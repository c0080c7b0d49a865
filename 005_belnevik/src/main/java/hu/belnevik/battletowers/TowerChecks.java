/*
 * Runs an in-game self-test of Battle Towers tower generation and writes the results as JSON, then
 * halts the server. start plans and commits seven towers in a superflat overworld, drives their
 * golems, fireballs, loot and collapse directly, and records each named assertion through check.
 * startReload runs in a later server process: it loads the tower chunks and, on the 30th server
 * tick, reload checks what survived the restart. The static checks and errors collections are
 * shared by both passes and decide the "passed" flag of each report. Both passes refuse to run
 * unless the marker file's stripped text matches the expected string.
 */
package hu.belnevik.battletowers;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

public final class TowerChecks {
    /**
     * Insertion-ordered so the JSON report lists checks in the order they ran; a repeated name
     * overwrites its earlier value but keeps its first position.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * One line per failed or thrown check, plus "fatal:" entries; any entry makes the report fail
     * even if every check is true.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Per-tower summaries appended by start, one for each tower type 1 to 7, serialized into the
     * runtime report.
     */
    private static final List<Map<String, Object>> towers = new ArrayList<>();
    /**
     * Counts post-ticks of the reload server; being static and only incremented, it equals 30
     * exactly once, so reload runs a single time.
     */
    private static int reloadTicks;

    /**
     * Records the supplier's boolean under name; a false result or any Throwable, including
     * Errors, stores false and adds an error line, so one broken assertion never stops the later
     * checks.
     */
    private static void check(String name, Supplier<Boolean> assertion) {
        try {
            boolean value = assertion.get();
            checks.put(name, value);
            if (!value) errors.add(name + ": false");
        } catch (Throwable failure) {
            checks.put(name, false);
            errors.add(name + ": " + failure);
            failure.printStackTrace();
        }
    }

    /**
     * Returns true only when the action throws a RuntimeException; other Throwables propagate to
     * the surrounding check, which then records the check as false.
     */
    private static boolean rejects(Runnable runnable) {
        try {
            runnable.run();
            return false;
        } catch (RuntimeException expected) {
            return true;
        }
    }

    /**
     * Test authority whose flags start permissive and are flipped one at a time by start to make
     * each commit precondition fail in isolation.
     */
    private static final class Authority implements TowerSafety.Authority {
        boolean complete = true;
        boolean permit = true;
        boolean valid = true;
        BoundingBox protectedBox;
        BoundingBox last;

        /**
         * Feeds the complete flag into the snapshot, so setting complete to false yields a
         * snapshot reporting incomplete coverage.
         */
        @Override public TowerSafety.Snapshot snapshot(ServerLevel level) {
            return new TowerSafety.Snapshot(level.getSeed(),
                    level.dimension().identifier().toString(),
                    "isolated-superflat-no-structures-v1", complete);
        }

        /**
         * Remembers the requested volume, then refuses when permit is false or when the requested
         * volume intersects protectedBox.
         */
        @Override public boolean reserve(
                ServerLevel level, BoundingBox volume, TowerSafety.Snapshot snapshot
        ) {
            last = volume;
            return permit && (protectedBox == null || !protectedBox.intersects(volume));
        }

        /**
         * Answers the revalidation question purely from the valid flag, letting start simulate
         * coverage that went stale after reservation.
         */
        @Override public boolean stillValid(
                ServerLevel level, BoundingBox volume, TowerSafety.Snapshot snapshot
        ) {
            return valid;
        }
    }

    /**
     * Steps run in a fixed order and later checks rely on earlier side effects: the first golem is
     * woken by damage before it is saved and reloaded, and killed before the collapse checks look
     * for a job.
     */
    public static void start(MinecraftServer server) {
        try {
            // A missing marker file throws from readString and is reported as a fatal error, still
            // producing a report and halting.
            if (!Files.readString(Path.of("BATTLE_TOWERS_ISOLATED_QA.marker")).strip()
                    .equals("isolated-superflat-no-structures-v1")) {
                throw new IllegalStateException("QA marker absent");
            }
            ServerLevel level = server.overworld();
            LegacyTowerGenerator generator = new LegacyTowerGenerator();
            // Fixed seed 17 makes the planned writes repeatable across runs.
            TowerPlan plan = new TowerPlan(level, 17L);
            generator.generate(plan, plan.rand, 32, 64, 32, 1, false);
            // Freezing fixes the bounds and, as the all_actions_frozen check expects, makes
            // further chest, golem and spawner requests throw.
            BoundingBox bounds = plan.freeze();
            check("plan_has_original_stairs", () -> plan.writes().values().stream()
                    .anyMatch(state -> state.is(Blocks.COBBLESTONE_STAIRS)));
            // Only writes above y 70 are compared with the world, so superflat ground near the
            // base does not count as a premature write.
            check("planning_did_not_write_blocks", () -> plan.writes().entrySet().stream()
                    .filter(entry -> entry.getKey().getY() > 70 && !entry.getValue().isAir())
                    .allMatch(entry -> level.getBlockState(entry.getKey()).isAir()));
            // No authority is installed yet, so commit is expected to throw and the block at (32,
            // 100, 32) must still be air.
            check("unknown_coverage_rejects_before_write", () ->
                    rejects(plan::commit) && level.getBlockState(new BlockPos(32, 100, 32)).isAir());
            // Passing true for the final argument must make generate throw.
            check("underground_chance_zero_enforced", () -> rejects(() ->
                    generator.generate(new TowerPlan(level, 17L),
                            new Random(17L), 32, 64, 32, 1, true)));
            // Tower type 0 must be refused; the loop below only uses types 1 to 7.
            check("null_tower_type_rejected", () -> rejects(() ->
                    generator.generate(new TowerPlan(level, 17L), new Random(17L), 32, 64, 32, 0, false)));
            // All three request kinds are tried against the already frozen plan and each must
            // throw.
            check("all_actions_frozen", () ->
                    rejects(() -> plan.chest(BlockPos.ZERO, 1, 8))
                            && rejects(() -> plan.golem(BlockPos.ZERO, 1))
                            && rejects(() -> plan.spawner(BlockPos.ZERO,
                            Identifier.withDefaultNamespace("zombie"))));

            // From here every commit goes through this authority until the process ends; reload
            // expects none to be present after restart.
            Authority authority = new Authority();
            TowerSafety.install(authority);
            // Each flag is restored right after its check so that the next check fails for one
            // reason only.
            authority.complete = false;
            check("incomplete_coverage_rejects_before_write",
                    () -> rejects(plan::commit));
            authority.complete = true;
            authority.valid = false;
            check("stale_coverage_rejects_before_write",
                    () -> rejects(plan::commit));
            authority.valid = true;
            // A one-block-thick slab at minX - 8, spanning the full y and z extent, lies outside
            // the bounds themselves; the commit is expected to be refused, which with this
            // authority only happens when the reserved volume reaches that slab.
            authority.protectedBox = new BoundingBox(
                    bounds.minX() - 8, bounds.minY(), bounds.minZ(),
                    bounds.minX() - 8, bounds.maxY(), bounds.maxZ()
            );
            check("eight_block_padding_checked_before_write",
                    () -> rejects(plan::commit));
            authority.protectedBox = null;
            // All three refused commits must leave the ledger empty, so refusal happens before any
            // reservation is stored.
            check("rejected_plans_have_no_reservation", () ->
                    TowerLedger.store(level).entries().isEmpty());

            List<LegacyGolem> golems = new ArrayList<>();
            // Type t is placed at x = 32 + (t - 1) * 64, for example type 2 at x 96 and type 7 at
            // x 416, with seed 1731 + t, keeping the towers apart.
            for (int type = 1; type <= 7; ++type) {
                int finalType = type;
                TowerPlan towerPlan = new TowerPlan(level, 1731 + type);
                generator.generate(towerPlan, towerPlan.rand,
                        32 + (type - 1) * 64, 64, 32, type, false);
                BoundingBox volume = towerPlan.freeze();
                // Each tower must yield 18 chest requests, 16 spawner requests and exactly one
                // golem.
                check("type_" + type + "_original_nine_floors", () ->
                        towerPlan.chests().size() == 18
                                && towerPlan.spawners().size() == 16
                                && towerPlan.golems().size() == 1);
                // Exactly two chest requests carry stage 10.
                check("type_" + type + "_original_top_reward", () ->
                        towerPlan.chests().values().stream()
                                .filter(request -> request.stage() == 10).count() == 2L);
                check("type_" + type + "_all_final_writes_contained", () ->
                        towerPlan.writes().keySet().stream().allMatch(volume::isInside));
                // Only the first golem from commit is kept; the count check above expects exactly
                // one.
                LegacyGolem golem = towerPlan.commit().getFirst();
                golems.add(golem);
                check("type_" + type + "_live_native_tower", () ->
                        towerPlan.writes().entrySet().stream().allMatch(entry ->
                                level.getBlockState(entry.getKey()).getBlock()
                                        == entry.getValue().getBlock()));
                check("type_" + type + "_native_chests_filled", () ->
                        towerPlan.chests().keySet().stream().allMatch(position ->
                                level.getBlockEntity(position) instanceof ChestBlockEntity)
                                && towerPlan.chests().keySet().stream().anyMatch(position ->
                                level.getBlockEntity(position) instanceof ChestBlockEntity chest
                                        && !chest.isEmpty()));
                check("type_" + type + "_native_spawners_configured", () ->
                        towerPlan.spawners().keySet().stream().allMatch(position ->
                                level.getBlockEntity(position) instanceof SpawnerBlockEntity spawner
                                        && spawner.saveWithFullMetadata(server.registryAccess())
                                        .toString().contains("SpawnData")));
                check("type_" + type + "_native_double_chests", () ->
                        towerPlan.chests().keySet().stream().allMatch(position ->
                                level.getBlockState(position).getValue(ChestBlock.TYPE)
                                        != ChestType.SINGLE));
                // Health is 150 + 50 * type and attack 7 + type, so type 1 gives 200 and 8.0; the
                // golem must also be dormant right after commit.
                check("type_" + type + "_original_golem_stats", () ->
                        golem.getMaxHealth() == 150 + 50 * finalType
                                && golem.getAttributeValue(Attributes.ATTACK_DAMAGE) == 7.0D + finalType
                                && golem.dormant());
                // Exactly one complete ledger entry must match this tower's frozen volume, so
                // duplicates or partial entries fail.
                check("type_" + type + "_complete_reservation", () ->
                        TowerLedger.store(level).entries().stream()
                                .filter(entry -> entry.complete()
                                        && entry.volume().equals(volume)).count() == 1L);
                // Map.of rejects null values and gives no key order, so these summary fields can
                // appear in any order in the JSON.
                towers.add(Map.of("type", type, "write_count", towerPlan.writeCount(),
                        "chests", towerPlan.chests().size(), "spawners", towerPlan.spawners().size(),
                        "golem_y", golem.getY(), "bounds", List.of(
                                volume.minX(), volume.minY(), volume.minZ(),
                                volume.maxX(), volume.maxY(), volume.maxZ())));
                // A second commit of the same plan must throw.
                check("type_" + type + "_cannot_commit_twice",
                        () -> rejects(towerPlan::commit));
            }

            // The box x 88 to 103, z 24 to 39 surrounds type 2's origin (96, 32), so the
            // generator-state snapshot must report a conflict there, and none at the empty box
            // near (1000, 1000).
            check("worldgen_worker_snapshot_blocks_native_tower_volume", () ->
                    TowerLedger.conflicts(level.getChunkSource().getGeneratorState(),
                            level.dimension().identifier(),
                            new BoundingBox(88, 60, 24, 103, 128, 39)));
            check("worldgen_worker_snapshot_allows_unoccupied_volume", () ->
                    !TowerLedger.conflicts(level.getChunkSource().getGeneratorState(),
                            level.dimension().identifier(),
                            new BoundingBox(1000, 60, 1000, 1010, 128, 1010)));

            // Every committed golem must carry the boolean persistent flag "hexxit26_no_infernal".
            check("story_golems_marked_before_join_for_infernal_exclusion", () ->
                    golems.stream().allMatch(golem -> golem.getPersistentData()
                            .getBooleanOr("hexxit26_no_infernal", false)));

            LegacyGolem golem = golems.getFirst();
            // A real zombie is spawned four blocks from the type 1 golem so damage sources and
            // targeting have a live entity to name.
            Zombie attacker = new Zombie(level);
            attacker.setPos(golem.getX() + 4.0D, golem.getY(), golem.getZ());
            level.addFreshEntity(attacker);
            // One point of mob damage must wake the golem and make that zombie its target.
            check("damage_wakes_original_golem", () -> {
                golem.hurtServer(level, level.damageSources().mobAttack(attacker), 1.0F);
                return !golem.dormant() && golem.getTarget() == attacker;
            });
            // The reporter collects save and load problems, and any problem fails the check;
            // loaded must be awake because the damage check above already woke the golem.
            check("golem_entity_save_load", () -> {
                var reporter = new ProblemReporter.Collector();
                var output = TagValueOutput.createWithContext(
                        reporter, server.registryAccess()
                );
                golem.saveWithoutId(output);
                LegacyGolem loaded = new LegacyGolem(BattleTowers.GOLEM.get(), level);
                loaded.load(TagValueInput.create(
                        reporter, server.registryAccess(), output.buildResult()
                ));
                return reporter.isEmpty()
                        && loaded.towerType() == golem.towerType()
                        && !loaded.dormant()
                        && loaded.towerPosition().equals(golem.towerPosition())
                        && loaded.volume().equals(golem.volume())
                        && loaded.getHealth() == golem.getHealth()
                        && loaded.getMaxHealth() == golem.getMaxHealth();
            });
            // Counts fireballs within 16 blocks before and after a single shoot, so exactly one
            // new fireball must appear.
            check("original_ranged_attack_spawns_real_fireball", () -> {
                long before = level.getEntitiesOfClass(LegacyFireball.class,
                        new AABB(golem.blockPosition()).inflate(16.0D)).size();
                golem.shoot();
                return level.getEntitiesOfClass(LegacyFireball.class,
                        new AABB(golem.blockPosition()).inflate(16.0D)).size() == before + 1;
            });
            check("fireball_can_be_deflected", () -> {
                LegacyFireball fireball = new LegacyFireball(level, golem, new Vec3(1, 0, 0),
                        golem.volume());
                return fireball.hurtServer(level,
                        level.damageSources().mobAttack(attacker), 1.0F)
                        && fireball.deflected()
                        && fireball.getDeltaMovement().length() > 0.0D;
            });
            // The chest entity is never placed in the world; a stage fails only if all 50 seeded
            // rolls of size 8 return nothing.
            check("native_floor_loot_all_ten_stages", () -> {
                var chest = new ChestBlockEntity(new BlockPos(1, 80, 1), Blocks.CHEST.defaultBlockState());
                for (int stage = 1; stage <= 10; ++stage) {
                    int total = 0;
                    for (int seed = 1; seed <= 50; ++seed) {
                        total += LegacyLoot.roll(level, chest, stage, 8,
                                new Random(seed)).size();
                    }
                    if (total < 1) return false;
                }
                return true;
            });
            // Diamond counts sum stack sizes within 10 blocks, so merged stacks still count; the
            // first death must add exactly 6 and the second must add none.
            check("original_boss_drops_and_no_double_death", () -> {
                AABB area = new AABB(golem.blockPosition()).inflate(10.0D);
                int before = level.getEntitiesOfClass(ItemEntity.class, area).stream()
                        .filter(entity -> entity.getItem().is(Items.DIAMOND))
                        .mapToInt(entity -> entity.getItem().getCount()).sum();
                golem.die(level.damageSources().generic());
                int afterFirst = level.getEntitiesOfClass(ItemEntity.class, area).stream()
                        .filter(entity -> entity.getItem().is(Items.DIAMOND))
                        .mapToInt(entity -> entity.getItem().getCount()).sum();
                golem.die(level.damageSources().generic());
                int afterSecond = level.getEntitiesOfClass(ItemEntity.class, area).stream()
                        .filter(entity -> entity.getItem().is(Items.DIAMOND))
                        .mapToInt(entity -> entity.getItem().getCount()).sum();
                return afterFirst - before == 6 && afterSecond == afterFirst;
            });
            // Relies on the golem death above having queued exactly one collapse job, due 300
            // ticks after the current game time.
            check("golem_death_starts_original_delayed_collapse", () ->
                    TowerCollapse.store(server).jobs.size() == 1
                            && TowerCollapse.store(server).jobs.getFirst().nextTick()
                            == level.getGameTime() + 300L);

            // A diamond block one step beyond the volume's maxX and a stone block inside the tower
            // column act as markers for what the collapse may and may not remove.
            BlockPos diamond = new BlockPos(golem.volume().maxX() + 1, 120, golem.towerPosition().getZ());
            level.setBlock(diamond, Blocks.DIAMOND_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            BlockPos tower = new BlockPos(golem.towerPosition().getX(), 121, golem.towerPosition().getZ());
            level.setBlock(tower, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Each of the seven steps reschedules the first job to the current game time so tick
            // runs it at once instead of waiting; the queue must be empty afterwards and the inner
            // marker gone.
            check("six_real_collapse_floors_then_spawner_cleanup", () -> {
                for (int step = 0; step < 7; ++step) {
                    var jobs = TowerCollapse.store(server).jobs;
                    var job = jobs.getFirst();
                    jobs.set(0, new TowerCollapse.Job(job.dimension(), job.origin(),
                            job.volume(), job.floor(), level.getGameTime()));
                    TowerCollapse.tick(server);
                }
                return TowerCollapse.store(server).jobs.isEmpty()
                        && level.getBlockState(tower).isAir();
            });
            check("collapse_cannot_destroy_outside_reserved_volume", () ->
                    level.getBlockState(diamond).is(Blocks.DIAMOND_BLOCK));
            // Scans x and z 24 to 39 and y 40 to 120 around the type 1 tower at (32, 32), the only
            // tower that collapsed.
            check("collapse_removed_all_tower_spawners", () -> {
                for (int x = 24; x < 40; ++x) for (int z = 24; z < 40; ++z)
                    for (int y = 40; y <= 120; ++y)
                        if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.SPAWNER)) return false;
                return true;
            });
            // Collapsing a tower must not drop its reservation: all seven entries stay and every
            // one is complete.
            check("durable_tower_ledger_seven_complete_entries", () ->
                    TowerLedger.store(level).entries().size() == 7
                            && TowerLedger.store(level).entries().stream().allMatch(TowerLedger.Entry::complete));
            // Flushing first ensures the disk copy read back reflects the in-memory store being
            // compared.
            check("reservation_disk_readback_exact", () -> {
                TowerLedger.flush(level);
                return TowerLedger.fromDisk(level).entries()
                        .equals(TowerLedger.store(level).entries());
            });
            // Results from SurfaceTowerChecks are merged in; a shared name would overwrite an
            // earlier result here.
            checks.putAll(SurfaceTowerChecks.run(level));

            // Saving the data storage before halting lets the reload process read the ledger and
            // collapse stores.
            server.getDataStorage().saveAndJoin();
        } catch (Throwable failure) {
            errors.add("fatal: " + failure);
            failure.printStackTrace();
        } finally {
            try {
                Files.createDirectories(Path.of("qa"));
                Map<String, Object> result = new LinkedHashMap<>();
                // Passing needs at least one check, no false value and no error line, so a run
                // that died before any check still fails.
                result.put("passed", !checks.isEmpty()
                        && !checks.containsValue(false) && errors.isEmpty());
                result.put("checks", checks);
                result.put("errors", errors);
                result.put("towers", towers);
                // These three flags are always written as false.
                result.put("fully_integrated", false);
                result.put("natural_generation_verified", false);
                result.put("client_render_verified", false);
                Files.writeString(Path.of("qa/battle-towers-runtime.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(result) + "\n");
            } catch (Exception writeFailure) {
                writeFailure.printStackTrace();
            }
            // Runs whether or not the checks or the report write succeeded, so the process always
            // ends after one pass.
            server.halt(false);
        }
    }

    /**
     * Must run in a later process over the same world; checked failures while reading the marker
     * are rethrown wrapped, so nothing is registered.
     */
    public static void startReload(MinecraftServer server) {
        try {
            if (!Files.readString(Path.of("BATTLE_TOWERS_ISOLATED_QA.marker")).strip()
                    .equals("isolated-superflat-no-structures-v1")) {
                throw new IllegalStateException("QA marker absent");
            }
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
        for (int type = 1; type <= 7; ++type) {
            int x = 32 + (type - 1) * 64;
            // Loads the 3x3 chunk block around each tower chunk, for example type 7 at x 416 gives
            // chunk x 26 and chunk z 2, which holds block z 32.
            for (int dx = -1; dx <= 1; ++dx) for (int dz = -1; dz <= 1; ++dz) {
                server.overworld().getChunk(Math.floorDiv(x, 16) + dx, 2 + dz);
            }
            // The centre chunk is forced and its entities awaited so golems and block entities
            // exist when the checks run.
            server.overworld().setChunkForced(Math.floorDiv(x, 16), 2, true);
            server.overworld().waitForEntities(new ChunkPos(Math.floorDiv(x, 16), 2), 0);
        }
        // The listener ignores other servers and fires only on the 30th post tick, giving loading
        // time to finish.
        TickEvent.ServerTickEvent.Post.BUS
                .addListener(post -> {
                    // reloadTicks is incremented only after the server comparison passes, so ticks
                    // of other servers are not counted.
                    if (post.server() != server || ++reloadTicks != 30) return;
                    reload(server);
                });
    }

    /**
     * Verifies what must persist or disappear across the restart; results go to a separate report
     * and then the server halts.
     */
    private static void reload(MinecraftServer server) {
        try {
            ServerLevel level = server.overworld();
            // The authority installed in start lives only in memory, so none may be present in
            // this process.
            check("safety_authority_does_not_survive_process_restart", () ->
                    !TowerSafety.available());
            check("seven_completed_reservations_survive_restart", () ->
                    TowerLedger.store(level).entries().size() == 7
                            && TowerLedger.store(level).entries().stream().allMatch(TowerLedger.Entry::complete));
            check("reservations_disk_matches_native_store_after_restart", () ->
                    TowerLedger.fromDisk(level).entries()
                            .equals(TowerLedger.store(level).entries()));
            check("old_tower_volume_remains_blocking", () ->
                    TowerLedger.store(level).conflicts(level.dimension().identifier().toString(),
                            new BoundingBox(88, 60, 24, 103, 128, 39)));
            // Same conflict box as in start, now against the generator state rebuilt on startup.
            check("immutable_worldgen_snapshot_restored_on_server_start", () ->
                    TowerLedger.conflicts(level.getChunkSource().getGeneratorState(),
                            level.dimension().identifier(),
                            new BoundingBox(88, 60, 24, 103, 128, 39)));
            // The collapse finished in start, so no job may reappear from saved data.
            check("completed_collapse_does_not_restart", () ->
                    TowerCollapse.store(server).jobs.isEmpty());
            // Starts at type 2 because the type 1 golem died and its tower collapsed during start.
            for (int type = 2; type <= 7; ++type) {
                int finalType = type;
                int x = 32 + (type - 1) * 64;
                // The search box spans ten blocks either side of the tower x, y 60 to 140 and z 22
                // to 42; exactly one matching golem must be found.
                check("type_" + type + "_native_golem_survives_server_restart", () ->
                        level.getEntitiesOfClass(LegacyGolem.class,
                                new AABB(x - 10, 60, 22, x + 10, 140, 42),
                                candidate -> candidate.towerType() == finalType
                                        && candidate.getMaxHealth() == 150 + 50 * finalType).size() == 1);
                // Fixed positions relative to each tower origin: the chest at (x, 65, 35) and the
                // spawner at (x + 2, 64, 34) below.
                check("type_" + type + "_chest_and_contents_survive_server_restart", () ->
                        level.getBlockEntity(new BlockPos(x, 65, 35)) instanceof ChestBlockEntity chest
                                && !chest.isEmpty()
                                && level.getBlockState(new BlockPos(x, 65, 35)).is(Blocks.CHEST));
                check("type_" + type + "_native_spawner_survives_server_restart", () ->
                        level.getBlockEntity(new BlockPos(x + 2, 64, 34)) instanceof SpawnerBlockEntity);
            }
        } finally {
            try {
                // Unlike the runtime report, this one has no tower summaries, and an empty check
                // map does not by itself fail it.
                var result = Map.of("passed", !checks.containsValue(false) && errors.isEmpty(),
                        "checks", checks, "errors", errors, "fully_integrated", false);
                Files.writeString(Path.of("qa/battle-towers-reload.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(result) + "\n");
            } catch (Exception writeFailure) {
                writeFailure.printStackTrace();
            }
            // Halts regardless of outcome so the reload run ends after its single pass.
            server.halt(false);
        }
    }

    /**
     * All members are static; instances are never created.
     */
    private TowerChecks() {}
}
