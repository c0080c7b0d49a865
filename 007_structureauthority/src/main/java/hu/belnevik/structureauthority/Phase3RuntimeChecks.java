/*
 * Runs a one-shot in-game QA scenario driven by server ticks and records each result as a named
 * pass/fail check. On a normal run, tick 40 calls setup: it places fixtures in the chosen level
 * and probes block writes, sheep grazing, TNT, portals, fire and write plans, both inside and
 * outside a RiskOriginContext scope. Setup then writes a replay JSON, saves the world and halts.
 * On a replay run, tick reads that JSON and force-loads the fire chunk at tick 2, then from tick
 * 40 waits for the saved TNT entity before replay re-checks the persisted state. The static fields
 * are shared by every helper, and finish writes the summary file and stops the server.
 */
package hu.belnevik.structureauthority;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.abyssal.forge.NativeRiskFire;
import hu.belnevik.abyssal.forge.NativeRiskMobs;
import hu.belnevik.abyssal.forge.NativeShoggothMonolith;
import hu.belnevik.abyssal.forge.NativeShoggothOoze;
import hu.belnevik.abyssal.forge.NativeShoggothWritePlan;
import hu.belnevik.abyssal.forge.NativeShoggoths;
import hu.belnevik.battletowers.LegacyTowerGenerator;
import hu.belnevik.battletowers.SurfaceTowerPlan;
import hu.belnevik.battletowers.TowerLedger;
import hu.belnevik.fnar.forge.NativeReservations;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.portal.PortalShape;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Phase3RuntimeChecks {
    /**
     * Keyed by check name in insertion order; a repeated name overwrites its earlier value, and a
     * single false anywhere fails the whole run in finish.
     */
    static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Holds the toString of any Throwable caught in tick; a non-empty list also marks the run as
     * failed.
     */
    static final List<String> errors = new ArrayList<>();
    static final Map<String, Object> details = new LinkedHashMap<>();
    /**
     * Set only by finish; once true, tick returns at once, so the scenario runs a single time per
     * JVM even though tick is called every server tick.
     */
    static boolean done;
    static int ticks;
    /**
     * The level every helper reads and writes; setup swaps it briefly for the future-structure
     * probe and then restores it.
     */
    static ServerLevel world;
    /**
     * The five centers are chosen by safe with indices 0 to 4 and are kept for the details output
     * and the replay file.
     */
    static BlockPos control;
    static BlockPos fnar;
    static BlockPos abyssal;
    static BlockPos tower;
    static BlockPos fire;
    /**
     * Kept so its UUID can be written to the replay file; its 2000-tick fuse lets it survive the
     * save and be found by the next JVM.
     */
    static PrimedTnt savedTnt;

    /**
     * Also prints a PHASE3_CHECK name=value line to stdout, so results are visible even if the
     * summary file is never written.
     */
    static void check(String name, boolean passed) {
        checks.put(name, passed);
        System.out.println("PHASE3_CHECK " + name + "=" + passed);
    }

    /**
     * Inclusive cube of side 2*radius+1; for example, center (0,180,0) with radius 40 spans
     * -40..40 on x and z and 140..220 on y.
     */
    static BoundingBox box(BlockPos center, int radius) {
        return new BoundingBox(center.getX() - radius, center.getY() - radius, center.getZ() - radius,
                center.getX() + radius, center.getY() + radius, center.getZ() + radius);
    }

    /**
     * Tries up to 80 centers at y 180, stepping x by 256 per attempt and by 32768 per index. Index
     * ranges cannot overlap because 79*256 = 20224 < 32768; index 1 attempt 2 gives x = 833280. A
     * candidate is skipped if its 40-radius room, padded by 8, conflicts with StructureAuthority.
     * Otherwise that area is preloaded and the first room that AbyssalTerrainRisk admits is
     * returned.
     */
    static BlockPos safe(MinecraftServer server, int index) {
        for (int attempt = 0; attempt < 80; attempt++) {
            BlockPos center = new BlockPos(800_000 + index * 32_768 + attempt * 256, 180, 800_000);
            BoundingBox room = box(center, 40);
            if (StructureAuthority.conflicts(world, Volumes.pad(room, 8)))
                continue;
            AuthorityChecks.preload(world, Volumes.pad(room, 8));
            if (AbyssalTerrainRisk.admit(world, room))
                return center;
        }
        // tick catches this as a run error, so a failure here ends the whole scenario.
        throw new IllegalStateException("No admitted control " + index);
    }

    /**
     * Lays an 11x11 floor one block below the center (121 blocks) and clears the center cell,
     * giving graze and blast the same starting state each time.
     */
    static void ground(BlockPos center, BlockState ground) {
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-5, -1, -5), center.offset(5, -1, 5)))
            world.setBlock(pos, ground, Block.UPDATE_CLIENTS);
        world.setBlock(center, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Counts dirt in the same 11x11 layer that ground lays; 121 means a dirt floor came through a
     * blast untouched, and anything lower means at least one block was changed.
     */
    static int terrain(BlockPos center) {
        int amount = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-5, -1, -5), center.offset(5, -1, 5)))
            if (world.getBlockState(pos).is(Blocks.DIRT))
                amount++;
        return amount;
    }

    /**
     * Performs the write inside a RiskOriginContext scope, so it counts as a mod-origin write;
     * try-with-resources closes the scope even if setBlock throws. The result is setBlock's own
     * boolean.
     */
    static boolean sourceSet(BlockPos pos, BlockState state) {
        try (var ignored = RiskOriginContext.enter(world)) {
            return world.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Callers read the block below the center afterwards: grass means eating was blocked, and dirt
     * means the vanilla grass-to-dirt step happened.
     */
    static void graze(BlockPos center, boolean evilSheep) {
        ground(center, Blocks.GRASS_BLOCK.defaultBlockState());
        PathfinderMob mob = evilSheep
                ? (PathfinderMob) NativeRiskMobs.TYPES.get(NativeRiskMobs.Kind.EVIL_SHEEP).get()
                        .create(world, EntitySpawnReason.TRIGGERED)
                : EntityTypes.SHEEP.create(world, EntitySpawnReason.TRIGGERED);
        // The mob is never added to the world; the goal only uses its position, so it must be
        // placed before start.
        mob.absSnapTo(center.getX() + .5D, center.getY(), center.getZ() + .5D);
        EatBlockGoal goal = new EatBlockGoal(mob);
        goal.start();
        // The goal is ticked directly 40 times rather than waiting for AI scheduling, which makes
        // the outcome deterministic.
        for (int i = 0; i < 40; i++)
            goal.tick();
        mob.discard();
    }

    /**
     * The fuse counts in ticks; no gravity and zero motion keep the explosion centered on the
     * chosen block. When real is true, the spawn happens inside the origin context, which later
     * checks expect to make AbyssalTerrainRisk.actor report the entity.
     */
    static PrimedTnt tnt(BlockPos pos, boolean real, int fuse) {
        PrimedTnt entity = new PrimedTnt(world, pos.getX() + .5D, pos.getY(), pos.getZ() + .5D, null);
        entity.setNoGravity(true);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.setFuse(fuse);
        if (real) {
            try (var ignored = RiskOriginContext.enter(world)) {
                world.addFreshEntity(entity);
            }
        } else {
            world.addFreshEntity(entity);
        }
        return entity;
    }

    /**
     * With fuse 2, the entity is ticked directly until removed, for at most three ticks, so the
     * explosion happens inside this call.
     */
    static void blast(BlockPos center, boolean real) {
        ground(center, Blocks.DIRT.defaultBlockState());
        PrimedTnt entity = tnt(center, real, 2);
        for (int i = 0; i < 3 && !entity.isRemoved(); i++)
            world.tickNonPassenger(entity);
    }

    /**
     * Builds an obsidian frame width+2 wide and 5 tall in the x-y plane with an air interior width
     * by 3, and lights fire in the lower-left interior cell. It returns the count of portal cells
     * in the interior; a full interior is width*3, so width 2 gives 6.
     */
    static int portal(BlockPos plate, int width, boolean real) {
        for (int x = 0; x <= width + 1; x++) {
            for (int y = 0; y <= 4; y++) {
                boolean frame = x == 0 || x == width + 1 || y == 0 || y == 4;
                world.setBlock(plate.offset(x, y, 0), frame ? Blocks.OBSIDIAN.defaultBlockState()
                        : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        BlockPos firePos = plate.offset(1, 1, 0);
        if (real)
            sourceSet(firePos, Blocks.FIRE.defaultBlockState());
        else
            world.setBlock(firePos, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        // When no shape is found along the X axis, the Optional is empty, no portal is created and
        // the count is 0.
        Optional<PortalShape> shape = PortalShape.findEmptyPortalShape(world, firePos, Direction.Axis.X);
        if (real) {
            try (var ignored = RiskOriginContext.enter(world)) {
                shape.ifPresent(found -> found.createPortalBlocks(world));
            }
        } else {
            shape.ifPresent(found -> found.createPortalBlocks(world));
        }
        int portals = 0;
        for (int x = 1; x <= width; x++)
            for (int y = 1; y <= 3; y++)
                if (world.getBlockState(plate.offset(x, y, 0)).is(Blocks.NETHER_PORTAL))
                    portals++;
        return portals;
    }

    /**
     * Four probes against a reserved position: a mod-origin write must fail and leave the block
     * unchanged, an evil sheep must leave grass, tagged TNT must leave all 121 dirt blocks, and a
     * shoggoth write plan must report failure. Each probe lays its own floor, so their order does
     * not matter.
     */
    static void protectedOwner(String name, BlockPos pos) {
        BlockState original = world.getBlockState(pos);
        check(name + "_source_set_rejected", !sourceSet(pos, Blocks.DIAMOND_BLOCK.defaultBlockState()) &&
                world.getBlockState(pos).equals(original));
        graze(pos, true);
        check(name + "_actual_evil_sheep_goal_preserves_grass",
                world.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK));
        blast(pos, true);
        check(name + "_tagged_vanilla_TNT_native_fuse_preserves_terrain", terrain(pos) == 121);
        NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
        plan.put(pos, Blocks.GOLD_BLOCK.defaultBlockState());
        check(name + "_ordinary_abyssal_mutation_plan_rejected", !plan.apply(world));
    }

    static void setup(MinecraftServer server) throws Exception {
        // Falls back to the first level when the authorityqa:flat dimension is missing.
        world = server.getAllLevels().iterator().next();
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().toString().equals("authorityqa:flat"))
                world = level;
        }

        check("actual_combined_scope_complete", StructureAuthority.current(world).complete());
        control = safe(server, 0);
        fnar = safe(server, 1);
        abyssal = safe(server, 2);
        tower = safe(server, 3);
        fire = safe(server, 4);
        check("native_full_padded_control_admitted", AbyssalTerrainRisk.admit(world, box(control, 32)));

        // Baseline row count; later checks compare against it to prove that ordinary mutations add
        // no auxiliary rows.
        int auxiliaryCount = AuxiliaryReservations.store(server).snapshot().size();

        NativeShoggothWritePlan first = new NativeShoggothWritePlan();
        first.put(control, Blocks.STONE.defaultBlockState());
        check("mutation_first_write_succeeds", first.apply(world));
        NativeShoggothWritePlan second = new NativeShoggothWritePlan();
        second.put(control, Blocks.DIRT.defaultBlockState());
        check("same_position_second_mutation_succeeds", second.apply(world));
        check("repeated_mutations_create_no_lair_reservation",
                AuxiliaryReservations.store(server).snapshot().size() == auxiliaryCount);

        ground(control, Blocks.OAK_PLANKS.defaultBlockState());
        NativeShoggothWritePlan mimicPlan = new NativeShoggothWritePlan();
        mimicPlan.put(control, NativeRiskFire.MIMIC.get().defaultBlockState());
        check("native_mimic_fire_initial_plan_succeeds", mimicPlan.apply(world));
        // Throws if the placed block carries no fire age property
        world.getBlockState(control).getValue(FireBlock.AGE);
        // A fixed seed of 8 makes the random fire tick repeat the same way across runs.
        world.getBlockState(control).tick(world, control, RandomSource.create(8L));
        NativeShoggothWritePlan extinguish = new NativeShoggothWritePlan();
        extinguish.put(control, Blocks.AIR.defaultBlockState());
        check("same_position_fire_can_extinguish",
                extinguish.apply(world) && world.isEmptyBlock(control));
        check("mimic_tick_does_not_add_auxiliary_rows",
                AuxiliaryReservations.store(server).snapshot().size() == auxiliaryCount);

        // The stone floor supports the ooze; layers 1 to 3 are rewritten at the same position to
        // test repeated updates.
        ground(control, Blocks.STONE.defaultBlockState());
        for (int layer = 1; layer <= 3; layer++) {
            NativeShoggothWritePlan ooze = new NativeShoggothWritePlan();
            ooze.put(control, NativeShoggoths.OOZE.get().defaultBlockState()
                    .setValue(NativeShoggothOoze.LAYERS, layer));
            check("repeated_native_ooze_layer_" + layer, ooze.apply(world));
        }
        check("ooze_updates_create_no_lair_reservation",
                AuxiliaryReservations.store(server).snapshot().size() == auxiliaryCount);
        world.setBlock(control, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);

        // These unprotected controls run before any reservation exists, showing that grazing and
        // tagged TNT do act on ordinary terrain.
        graze(control, true);
        check("unprotected_actual_evil_sheep_goal_eats_grass",
                world.getBlockState(control.below()).is(Blocks.DIRT));
        blast(control, true);
        check("unprotected_tagged_vanilla_TNT_native_fuse_destroys_terrain", terrain(control) < 121);

        // The fnar and abyssal areas get 24-radius reservations; the lair row is completed at
        // once, and orElseThrow aborts setup into errors if it is refused.
        check("fnar_native_reservation_created",
                NativeReservations.reserve(server, world.dimension().identifier(), box(fnar, 24)).isPresent());
        AuxiliaryReservations.complete(server,
                AuxiliaryReservations.reserve(world, "abyssalcraft:shoggoth_lair", box(abyssal, 24)).orElseThrow().id());

        // The tower is generated with seed 731, frozen to get its box, preloaded with 8 blocks of
        // padding and then committed; the ledger check needs a completed entry whose volume equals
        // exactly that box.
        SurfaceTowerPlan plan = new SurfaceTowerPlan(world, 731L, 180);
        new LegacyTowerGenerator().generate(plan, plan.rand, tower.getX(), 64, tower.getZ(), 1, false);
        BoundingBox towerBox = plan.freeze();
        AuthorityChecks.preload(world, Volumes.pad(towerBox, 8));
        plan.commit();
        check("actual_BT_native_owning_ledger_created", TowerLedger.store(world).entries().stream()
                .anyMatch(entry -> entry.complete() && entry.volume().equals(towerBox)));

        // Runs only after all three owner kinds are reserved.
        protectedOwner("fnar", fnar);
        protectedOwner("abyssal", abyssal);
        protectedOwner("BT", tower);

        ground(control, Blocks.DIRT.defaultBlockState());
        // The TNT block sits two blocks east, inside the blast, so the explosion primes it as a
        // new entity; the search excludes the original and anything already removed.
        world.setBlock(control.east(2), Blocks.TNT.defaultBlockState(), Block.UPDATE_CLIENTS);
        PrimedTnt chain = tnt(control, true, 2);
        for (int i = 0; i < 3 && !chain.isRemoved(); i++)
            world.tickNonPassenger(chain);
        List<PrimedTnt> children = world.getEntitiesOfClass(PrimedTnt.class,
                new AABB(control).inflate(12.0D), candidate -> candidate != chain && !candidate.isRemoved());
        check("actual_explosion_spawns_vanilla_TNT_chain_descendant", !children.isEmpty());
        check("actual_TNT_chain_descendants_inherit_origin",
                !children.isEmpty() && children.stream().allMatch(AbyssalTerrainRisk::actor));
        // The first child is moved onto fnar with a fresh 2-tick fuse; an intact 121-dirt floor
        // shows that protection is judged at its new location rather than the old one. All
        // children are then discarded so none explodes later.
        if (!children.isEmpty()) {
            PrimedTnt inherited = children.getFirst();
            ground(fnar, Blocks.DIRT.defaultBlockState());
            inherited.absSnapTo(fnar.getX() + .5D, fnar.getY(), fnar.getZ() + .5D);
            inherited.setNoGravity(true);
            inherited.setDeltaMovement(Vec3.ZERO);
            inherited.setFuse(2);
            for (int i = 0; i < 3 && !inherited.isRemoved(); i++)
                world.tickNonPassenger(inherited);
            check("moved_actual_chain_descendant_rechecks_protected_target", terrain(fnar) == 121);
            children.forEach(Entity::discard);
        }

        // With plate at fnar.x-41 and width 20, the interior covers fnar.x-40..fnar.x-21, and
        // columns fnar.x-24..fnar.x-21 fall inside the 24-radius reservation. Expecting 0 means no
        // cell at all may be built. The admitted and context-free cases expect the full 2*3 = 6.
        int anchoredPortal = portal(safe(server, 6).below(), 2, true);
        check("admitted_mod_origin_actual_portal_builds_complete_interior", anchoredPortal == 6);
        int rejectedPortal = portal(fnar.offset(-41, -1, 0), 20, true);
        check("portal_crossing_protected_boundary_rejected_before_first_portal_cell", rejectedPortal == 0);
        int playerPortal = portal(fnar.below(), 2, false);
        check("ordinary_player_portal_remains_allowed_in_reserved_area", playerPortal == 6);

        // Every probe here runs without the origin context, so vanilla damage, eating and mining
        // must go through inside the reserved area.
        ground(fnar, Blocks.DIRT.defaultBlockState());
        blast(fnar, false);
        check("ordinary_unmarked_TNT_ignores_mod_protection_layer", terrain(fnar) < 121);
        ground(fnar, Blocks.GRASS_BLOCK.defaultBlockState());
        graze(fnar, false);
        check("unrelated_vanilla_sheep_remains_vanilla_in_reserved_area",
                world.getBlockState(fnar.below()).is(Blocks.DIRT));
        world.setBlock(fnar, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        check("ordinary_unscoped_mining_remains_allowed",
                world.destroyBlock(fnar, false) && world.isEmptyBlock(fnar));

        // The exception unwinds through try-with-resources, so the context must already be
        // inactive when the catch runs.
        try (var ignored = RiskOriginContext.enter(world)) {
            throw new IllegalStateException("fixture exception");
        } catch (IllegalStateException expected) {
            check("context_does_not_leak_to_following_player_action",
                    !RiskOriginContext.active(world));
        }

        // Exceptions from the first lookup reach tick and end the run; exceptions from the
        // fallback ids are swallowed, and the next id is tried.
        AuthorityChecks.Found future = AuthorityChecks.find(server,
                "cqrepoured:procedural_castle", 8);
        if (future == null) {
            for (String id : List.of("cqrepoured:castle", "cqrepoured:walker_castle", "minecraft:mineshaft")) {
                try {
                    future = AuthorityChecks.find(server, id, 8);
                    if (future != null) break;
                } catch (Exception ignored) {
                }
            }
        }
        check("real_future_structure_fixture_found", future != null);
        if (future != null) {
            // The target sits two blocks in from the minimum corner of the final-writes box at y
            // 180; world is switched because sourceSet and preload use that field.
            BoundingBox finalBox = Volumes.finalWrites(future.start().getBoundingBox(), future.level());
            BlockPos futureTarget = new BlockPos(finalBox.minX() + 2,
                    180, finalBox.minZ() + 2);
            ServerLevel previous = world;
            world = future.level();
            AuthorityChecks.preload(world, Volumes.pad(box(futureTarget, 12), 8));
            check("actual_future_structure_source_mutation_rejected",
                    !sourceSet(futureTarget, Blocks.DIAMOND_BLOCK.defaultBlockState()));
            world = previous;
        }

        NativeShoggothWritePlan monolith = NativeShoggothMonolith.plan(safe(server, 5), 5, 0, Direction.NORTH);
        // Counted just before the apply, so exactly one new row must appear, and the last row must
        // be complete.
        int beforeStructure = AuxiliaryReservations.store(server).snapshot().size();
        try (var ignored = RiskOriginContext.enter(world)) {
            check("monolith_structural_factory_commits_inside_actor_tick", monolith.apply(world));
            check("actor_context_restored_after_structural_commit",
                    RiskOriginContext.active(world));
        }
        check("monolith_gets_one_completed_structural_row",
                AuxiliaryReservations.store(server).snapshot().size() == beforeStructure + 1
                        && AuxiliaryReservations.store(server).snapshot().getLast().complete());

        ground(fire, Blocks.NETHERRACK.defaultBlockState());
        check("mod_source_vanilla_fire_admitted",
                sourceSet(fire, Blocks.FIRE.defaultBlockState()));
        check("live_fire_origin_saved", RiskFireOrigins.contains(world, fire));
        // Reflection reaches ServerLevel's private tickBlock to run the scheduled-tick path;
        // getDeclaredMethod throws if it is absent, which becomes a run error.
        Method tickBlock = ServerLevel.class.getDeclaredMethod("tickBlock", BlockPos.class, Block.class);
        tickBlock.setAccessible(true);
        tickBlock.invoke(world, fire, Blocks.FIRE);
        check("actual_server_scheduled_fire_callback_runs_without_context_leak",
                world.getBlockState(fire).is(Blocks.FIRE) && !RiskOriginContext.active(world));
        // Forcing the chunk keeps the long-fuse TNT loaded so that it is saved and can load again
        // at the same place.
        world.setChunkForced(Math.floorDiv(fire.getX(), 16), Math.floorDiv(fire.getZ(), 16), true);
        savedTnt = tnt(fire.east(3), true, 2000);
        check("source_spawn_tags_vanilla_TNT_descendant", AbyssalTerrainRisk.actor(savedTnt));
        TagValueOutput output = TagValueOutput.createWithContext(new ProblemReporter.Collector(),
                world.registryAccess());
        // Saves without the entity id and loads into a fresh PrimedTnt, so the check sees only
        // what survives the NBT data.
        savedTnt.saveWithoutId(output);
        CompoundTag saved = output.buildResult();
        PrimedTnt reloaded = new PrimedTnt(EntityTypes.TNT, world);
        reloaded.load(TagValueInput.create(new ProblemReporter.Collector(), world.registryAccess(), saved));
        check("native_entity_NBT_roundtrip_preserves_mod_origin", AbyssalTerrainRisk.actor(reloaded));
        reloaded.discard();

        // Holds the fields that tick and replay read back: dimension, fire coordinates, entity
        // UUID, auxiliary row count and fnar coordinates.
        JsonObject replay = new JsonObject();
        replay.addProperty("dimension", world.dimension().identifier().toString());
        replay.add("fire", new Gson().toJsonTree(List.of(fire.getX(), fire.getY(), fire.getZ())));
        replay.addProperty("entity", savedTnt.getUUID().toString());
        replay.addProperty("aux_rows", AuxiliaryReservations.store(server).snapshot().size());
        replay.add("fnar", new Gson().toJsonTree(List.of(fnar.getX(), fnar.getY(), fnar.getZ())));
        Files.createDirectories(Path.of("qa"));
        Files.writeString(Path.of("qa/phase3-replay.json"), replay.toString());

        details.put("selected_controls", Map.of("control", control.toShortString(),
                "fnar", fnar.toShortString(), "abyssal", abyssal.toShortString(),
                "tower", tower.toShortString(), "fire", fire.toShortString()));
    }

    static void replay(MinecraftServer server) throws Exception {
        // If no level matches the saved dimension, world keeps its earlier value.
        JsonObject replay = JsonParser.parseString(Files.readString(Path.of("qa/phase3-replay.json"))).getAsJsonObject();
        for (ServerLevel level : server.getAllLevels())
            if (level.dimension().identifier().toString().equals(replay.get("dimension").getAsString()))
                world = level;
        JsonArray fireArray = replay.getAsJsonArray("fire");
        fire = new BlockPos(fireArray.get(0).getAsInt(), fireArray.get(1).getAsInt(), fireArray.get(2).getAsInt());

        // Preloads 32 blocks around the fire before the scope and provenance checks, so those
        // reads see loaded chunks.
        AuthorityChecks.preload(world, box(fire, 32));
        check("new_JVM_scope_recertified", StructureAuthority.current(world).complete());
        check("new_JVM_saved_vanilla_fire_still_present", world.getBlockState(fire).is(Blocks.FIRE));
        check("new_JVM_live_fire_provenance_restored", RiskFireOrigins.contains(world, fire));
        Entity loaded = world.getEntity(UUID.fromString(replay.get("entity").getAsString()));
        check("new_JVM_native_TNT_entity_and_origin_loaded",
                loaded instanceof PrimedTnt && AbyssalTerrainRisk.actor(loaded));
        check("new_JVM_auxiliary_row_count_preserved",
                AuxiliaryReservations.store(server).snapshot().size() == replay.get("aux_rows").getAsInt());

        // Repeats the moved-descendant probe after a reload: a 121-dirt floor shows that origin
        // and protection both survived the new JVM.
        if (loaded instanceof PrimedTnt inherited) {
            JsonArray fnarArray = replay.getAsJsonArray("fnar");
            BlockPos target = new BlockPos(fnarArray.get(0).getAsInt(), fnarArray.get(1).getAsInt(),
                    fnarArray.get(2).getAsInt());
            AuthorityChecks.preload(world, box(target, 32));
            ground(target, Blocks.DIRT.defaultBlockState());
            inherited.absSnapTo(target.getX() + .5D, target.getY(), target.getZ() + .5D);
            inherited.setFuse(2);
            inherited.setDeltaMovement(Vec3.ZERO);
            for (int i = 0; i < 3 && !inherited.isRemoved(); i++)
                world.tickNonPassenger(inherited);
            check("moved_reloaded_tagged_TNT_native_fuse_rechecks_new_target", terrain(target) == 121);
        }

        // Removing the fire must also drop its saved origin record.
        world.setBlock(fire, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        check("extinguished_fire_origin_is_removed", !RiskFireOrigins.contains(world, fire));
    }

    public static void tick(MinecraftServer server) {
        if (done)
            return;
        try {
            ticks++;
            // A missing property makes getProperty return null; the resulting exception is caught
            // below, recorded and ends the run.
            boolean replay = System.getProperty("structureauthority.phase3.qa").contains("replay");
            // Replay run: force-load the saved fire chunk early so the saved TNT entity can load
            if (replay && ticks == 2) {
                JsonObject data = JsonParser.parseString(Files.readString(Path.of("qa/phase3-replay.json"))).getAsJsonObject();
                for (ServerLevel level : server.getAllLevels())
                    if (level.dimension().identifier().toString().equals(data.get("dimension").getAsString()))
                        world = level;
                JsonArray fireArray = data.getAsJsonArray("fire");
                BlockPos pos = new BlockPos(fireArray.get(0).getAsInt(), fireArray.get(1).getAsInt(), fireArray.get(2).getAsInt());
                world.setChunkForced(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16), true);
                AuthorityChecks.preload(world, box(pos, 32));
            }
            // The JSON is re-read on each waiting tick; after tick 400, replay runs even without
            // the entity, and the entity checks then fail.
            if (replay && ticks >= 40) {
                JsonObject data = JsonParser.parseString(Files.readString(Path.of("qa/phase3-replay.json"))).getAsJsonObject();
                // Wait for the saved entity, but give up waiting after 400 ticks
                if (world.getEntity(UUID.fromString(data.get("entity").getAsString())) == null && ticks < 400)
                    return;
                replay(server);
                // Saving before finish persists the state for the next JVM; finish halts the
                // server without saving.
                server.saveEverything(false, true, true);
                finish(server);
            } else if (!replay && ticks == 40) {
                setup(server);
                server.saveEverything(false, true, true);
                finish(server);
            }
        } catch (Throwable thrown) {
            errors.add(thrown.toString());
            thrown.printStackTrace();
            finish(server);
        }
    }

    /**
     * The run passes only if no check is false and no error was recorded. A failed file write is
     * only printed, and the server halts regardless.
     */
    static void finish(MinecraftServer server) {
        done = true;
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/phase3-runtime.json"), new GsonBuilder().setPrettyPrinting().create()
                    .toJson(Map.of("passed", !checks.containsValue(false) && errors.isEmpty(),
                            "checks", checks, "errors", errors, "details", details)) + "\n");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        server.halt(false);
    }
}
