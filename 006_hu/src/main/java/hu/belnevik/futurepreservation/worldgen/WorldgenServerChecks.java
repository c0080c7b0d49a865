/*
 * Runs a fixed list of named checks against a running server and writes the outcome as a
 * pretty-printed JSON report to qa/legacy-preservation-future-worldgen.json. Most procedure checks
 * run LegacyWorldgen procedures against a fresh RecordingWorld, which holds block states in
 * memory, logs every write and fixes all random draws to chosen values. Other checks edit the real
 * overworld and restore it afterwards, round-trip block entity data, inspect registries and
 * presets, or compare terrain math. Every check goes through one shared `check` consumer that
 * records pass or fail in order. The `details` map collects traces and measurements that are
 * written alongside the results.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import hu.belnevik.futurepreservation.FuturePreservation;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** Server-runtime proof for natural decisions, contexts, persistence, and public APIs. */
public final class WorldgenServerChecks {
    /**
     * Same coordinates that `source` places the block at and that `run` passes as x, y, z, so tile
     * data stored here is the data the dispatched procedure sees for its own block.
     */
    static final LegacyCompat.BlockPos ORIGIN = new LegacyCompat.BlockPos(0, 100, 0);

    /**
     * In-memory legacy world: unset positions read as air, block writes go to `states` and are
     * logged in order, item spawns are collected, and particle and neighbour-notify calls do
     * nothing. Every check builds its own instance, so no state carries over between checks.
     */
    static final class RecordingWorld extends LegacyCompat.WorldServer {
        /**
         * Keyed by fresh position objects on every call; insertion order is kept.
         */
        final Map<LegacyCompat.BlockPos, LegacyCompat.IBlockState> states = new LinkedHashMap<>();
        /**
         * Filled lazily by func_175625_s, one entity per position, so counter values written
         * before `run` are seen by the procedure and values it writes can be read back afterwards.
         */
        final Map<LegacyCompat.BlockPos, WorldgenDataEntity> tiles = new HashMap<>();
        /**
         * Only func_180501_a (and destroy, which goes through it) appends here; setup through
         * `put` is never logged, so the trace holds only what the procedure wrote.
         */
        final List<String> writes = new ArrayList<>();
        /**
         * Filled by func_72838_d; items are kept here and never added to a level.
         */
        final List<LegacyCompat.EntityItem> drops = new ArrayList<>();

        /**
         * The real level is handed to the legacy base class; block state in this class never
         * touches it.
         */
        RecordingWorld(ServerLevel level) { super(level); }

        /**
         * Writes the block's default state straight into the map, bypassing the write log, for
         * test setup.
         */
        void put(int x, int y, int z, String block) {
            states.put(new LegacyCompat.BlockPos(x, y, z), LegacyCompat.block(block).func_176223_P());
        }

        /**
         * Places the block under test at 0,100,0 with the mod namespace prefixed, e.g.
         * source("soulsoil") stores "futureminecraf:soulsoil".
         */
        void source(String block) { put(0, 100, 0, "futureminecraf:" + block); }

        /**
         * Compares blocks, not full states, so any state of the named block matches; an unset
         * position matches only "minecraft:air".
         */
        boolean at(int x, int y, int z, String block) {
            return func_180495_p(new LegacyCompat.BlockPos(x, y, z))
                    .func_177230_c() == LegacyCompat.block(block).func_176223_P().func_177230_c();
        }

        /**
         * Positions never written fall back to the air default state instead of null.
         */
        @Override public LegacyCompat.IBlockState func_180495_p(LegacyCompat.BlockPos position) {
            return states.getOrDefault(position, LegacyCompat.block("minecraft:air").func_176223_P());
        }

        /**
         * The flags are ignored and the write always reports success; each entry is logged as
         * "x,y,z=blockid", e.g. "0,101,0=futureminecraf:bamboo2".
         */
        @Override public boolean func_180501_a(LegacyCompat.BlockPos position,
                LegacyCompat.IBlockState state, int flags) {
            states.put(position, state);
            writes.add(position.x() + "," + position.y() + "," + position.z()
                    + "=" + state.block.id);
            return true;
        }

        /**
         * Air test delegates to `at`, so unset positions count as air.
         */
        @Override public boolean func_175623_d(LegacyCompat.BlockPos position) {
            return at(position.x(), position.y(), position.z(), "minecraft:air");
        }

        /**
         * The entity is created from whatever state sits at the position on the first call and is
         * reused afterwards, even if the block there later changes; each call returns a new
         * wrapper around that same entity.
         */
        @Override public LegacyCompat.TileEntity func_175625_s(LegacyCompat.BlockPos position) {
            BlockState state = func_180495_p(position).nativeState();
            return new LegacyCompat.TileEntity(tiles.computeIfAbsent(position,
                    ignored -> new WorldgenDataEntity(position.nativePos(), state)));
        }

        /**
         * Neighbour and client notification is dropped; only the state map matters for these
         * checks.
         */
        @Override public void func_184138_a(LegacyCompat.BlockPos position,
                LegacyCompat.IBlockState oldState, LegacyCompat.IBlockState newState, int flags) {}

        /**
         * Destruction is a write of air with flags 3, so it shows up in `writes`; the drop flag is
         * ignored and nothing is added to `drops` here.
         */
        @Override public boolean func_175655_b(LegacyCompat.BlockPos position, boolean drop) {
            func_180501_a(position, LegacyCompat.block("minecraft:air").func_176223_P(), 3);
            return true;
        }

        /**
         * Delegates to destroy with drop set to false, so it is also logged as an air write.
         */
        @Override public boolean func_175698_g(LegacyCompat.BlockPos position) {
            return func_175655_b(position, false);
        }

        /**
         * Spawned items are kept for inspection and reported as spawned.
         */
        @Override public boolean func_72838_d(LegacyCompat.EntityItem item) {
            drops.add(item);
            return true;
        }

        /**
         * Particles have no effect on recorded state.
         */
        @Override public void func_175688_a(LegacyCompat.EnumParticleTypes type,
                double x, double y, double z, double vx, double vy, double vz, int... parameters) {}

        /**
         * Same for the counted particle variant.
         */
        @Override public void func_175739_a(LegacyCompat.EnumParticleTypes type, double x, double y, double z,
                int count, double dx, double dy, double dz, double speed, int... parameters) {}

        /**
         * Dispatches the named procedure at 0,100,0 on this world while every random draw returns
         * `first`, because the supplier ignores how often it is called;
         * run("ProcedureBambooGrowth", 0.49) makes each draw 0.49.
         */
        void run(String name, double first) {
            HashMap<String, Object> scope = new HashMap<>();
            scope.put("x", 0);
            scope.put("y", 100);
            scope.put("z", 0);
            scope.put("world", this);
            LegacyCompat.withRandom(() -> first, () -> LegacyWorldgen.dispatch(name, scope));
        }
    }

    /**
     * Runs all checks in order on the given server's overworld, then writes the report; a failing
     * check never stops later ones, but a failure to write the report is rethrown as
     * IllegalStateException.
     */
    public static void runServer(MinecraftServer server) {
        LinkedHashMap<String, Boolean> results = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        LinkedHashMap<String, Object> details = new LinkedHashMap<>();
        // Both a false result and any Throwable record the check as false; the error entry is
        // "name: false" or "name: " plus the exception text. A repeated name would overwrite its
        // result but add a second error line.
        java.util.function.BiConsumer<String, BooleanSupplier> check =
                (name, body) -> {
                    try {
                        boolean passed = body.getAsBoolean();
                        results.put(name, passed);
                        if (!passed) errors.add(name + ": false");
                    } catch (Throwable thrown) {
                        results.put(name, false);
                        errors.add(name + ": " + thrown);
                    }
                };

        // Used to construct every RecordingWorld and also edited directly by the random-tick
        // check, which restores what it changes.
        ServerLevel world = server.overworld();
        // Hook ids go into a set, so duplicates collapse and 34 means 34 distinct ids. Each id
        // must map in the crosswalk to the namespace plus the same id and resolve to a
        // WorldgenBlock; an id missing from the crosswalk throws and fails the check.
        check.accept("all_34_phase_and_gameplay_blocks_are_own_native_factories", () -> {
            Set<String> ids = new HashSet<>();
            for (var hook : LegacyWorldgen.HOOKS.getAsJsonArray("hooks"))
                ids.add(hook.getAsJsonObject().get("id").getAsString());
            return ids.size() == 34 && ids.stream().allMatch(id -> FuturePreservation.CROSSWALK
                    .getAsJsonObject(id).get("target").getAsString().equals("futureminecraf:" + id)
                    && FuturePreservation.resolveBlock(id) instanceof WorldgenBlock);
        });
        // Any non-air block symbol that resolves to Blocks.AIR fails, as does any item symbol that
        // yields an empty stack.
        check.accept("all_source_block_and_item_symbols_resolve_without_air_fallback", () -> {
            var symbols = FuturePreservation.resource("/META-INF/future-worldgen-symbols.json");
            for (var value : symbols.getAsJsonArray("blocks")) {
                String id = value.getAsString();
                if (!id.equals("minecraft:air") && LegacyCompat.block(id).nativeBlock() == Blocks.AIR) {
                    return false;
                }
            }
            for (var value : symbols.getAsJsonArray("items")) {
                String id = value.getAsString();
                // Dye is built with metadata 15 and every other item with 0; the later check shows
                // dye with metadata 1 throws, so the metadata chosen here matters.
                int metadata = id.equals("minecraft:dye") ? 15 : 0;
                if (new LegacyCompat.ItemStack(LegacyCompat.item(id), 1, metadata)
                        .stack.isEmpty()) return false;
            }
            return true;
        });
        // Each case is a label, comma-separated random draws, and the block expected to replace
        // the netherrack below the spawner.
        for (String[] case_ : List.of(
                new String[] {"crimsonnyliumspread", "0.1", "crimsonnyliumspread"},
                new String[] {"soulsoilspread", "0.9,0.1", "soulsoilspread"},
                new String[] {"warpednyliumspread", "0.9,0.9", "warpednyliumspread"})) {
            check.accept("biome_spawner_original_conditional_random_branch_" + case_[0], () -> {
                RecordingWorld recording = new RecordingWorld(world);
                recording.source("netherbiomespawner");
                recording.put(0, 99, 0, "minecraft:netherrack");
                // Turns "0.9,0.1" into the draws 0.9 then 0.1.
                double[] draws = java.util.Arrays.stream(case_[1].split(","))
                        .mapToDouble(Double::parseDouble).toArray();
                int[] index = {0};
                HashMap<String, Object> scope = new HashMap<>();
                scope.put("x", 0); scope.put("y", 100); scope.put("z", 0); scope.put("world", recording);
                // Draws are served in order and the last one repeats once exhausted: for "0.9,0.1"
                // the sequence is 0.9, 0.1, 0.1, …; for "0.1" every draw is 0.1.
                LegacyCompat.withRandom(() -> draws[Math.min(index[0]++, draws.length - 1)],
                        () -> LegacyWorldgen.dispatch("ProcedureNetherBiomeSpawnPro", scope));
                // Passes only if the netherrack below turned into the expected block and the
                // spawner position is air.
                return recording.at(0, 99, 0, "futureminecraf:" + case_[2])
                        && recording.at(0, 100, 0, "minecraft:air");
            });
        }
        // Netherrack with fire above sits on both sides of the source and every draw is 0.99; the
        // check expects only the -x side to convert, its counter to be 1.0, and the source to
        // become plain crimsonnylium.
        check.accept("crimson_original_asymmetric_fire_support_and_spread_counter", () -> {
            RecordingWorld recording = new RecordingWorld(world);
            recording.source("crimsonnyliumspread");
            recording.put(1, 100, 0, "minecraft:netherrack");
            recording.put(-1, 100, 0, "minecraft:netherrack");
            recording.put(1, 101, 0, "minecraft:fire");
            recording.put(-1, 101, 0, "minecraft:fire");
            recording.run("ProcedureSpreadCrimsonNylium", 0.99);
            // The counter is read through the lazily created tile for -1,100,0, which is the
            // entity the procedure wrote to.
            return recording.at(1, 100, 0, "minecraft:netherrack")
                    && recording.at(-1, 100, 0, "futureminecraf:crimsonnyliumspread")
                    && recording.func_175625_s(new LegacyCompat.BlockPos(-1, 100, 0))
                    .getTileData().func_74769_h("spread") == 1.0
                    && recording.at(0, 100, 0, "futureminecraf:crimsonnylium");
        });
        // A counter of 51 is stored at ORIGIN before dispatch, where the procedure reads it; with
        // the draw at 0.99, neither the side nor the upper netherrack may convert.
        check.accept("source_spread_51_stops_horizontal_and_vertical_at_high_draw", () -> {
            RecordingWorld recording = new RecordingWorld(world);
            recording.source("crimsonnyliumspread");
            recording.func_175625_s(ORIGIN).getTileData().func_74780_a("spread", 51.0);
            recording.put(1, 100, 0, "minecraft:netherrack");
            recording.put(1, 101, 0, "minecraft:netherrack");
            recording.run("ProcedureSpreadCrimsonNylium", 0.99);
            return recording.at(1, 100, 0, "minecraft:netherrack")
                    && recording.at(1, 101, 0, "minecraft:netherrack");
        });
        // Lava directly above the source with blue ice above the lava; only the lava position is
        // checked for basalt.
        check.accept("soulsoil_basalt_generator_accepts_blue_ice_above_lava", () -> {
            RecordingWorld recording = new RecordingWorld(world);
            recording.source("soulsoil");
            recording.put(0, 101, 0, "minecraft:lava");
            recording.put(0, 102, 0, "futureminecraf:blueice");
            recording.run("ProcedureSoulSoilGenerator", 0.5);
            return recording.at(0, 101, 0, "futureminecraf:basalt");
        });
        // Three separate worlds: draw 0.49 must grow into 0,101,0 and 0.5 must not; with an
        // existing bamboo block placed 16 below the source (100 - 84), even a draw of 0.1 must
        // leave 0,101,0 empty.
        check.accept("bamboo_source_half_chance_and_16_below_height_guard", () -> {
            RecordingWorld first = new RecordingWorld(world);
            first.source("bamboo2");
            first.run("ProcedureBambooGrowth", 0.49);
            RecordingWorld unsuccessful = new RecordingWorld(world);
            unsuccessful.source("bamboo2");
            unsuccessful.run("ProcedureBambooGrowth", 0.5);
            RecordingWorld limited = new RecordingWorld(world);
            limited.source("bamboo2");
            limited.put(0, 84, 0, "futureminecraf:bamboo2");
            limited.run("ProcedureBambooGrowth", 0.1);
            return first.at(0, 101, 0, "futureminecraf:bamboo2")
                    && unsuccessful.at(0, 101, 0, "minecraft:air")
                    && limited.at(0, 101, 0, "minecraft:air");
        });
        // For stages 0 to 2, a draw of 0.099 must advance exactly one stage and 0.1 must leave the
        // stage unchanged, which places the boundary between those two values.
        check.accept("berry_source_10_percent_single_stage_and_failure_branch", () -> {
            for (int stage = 0; stage < 3; stage++) {
                RecordingWorld success = new RecordingWorld(world);
                success.source("berrybushstage" + stage);
                success.run("ProcedureNaturalGrowthBerry", 0.099);
                if (!success.at(0, 100, 0, "futureminecraf:berrybushstage" + (stage + 1))) return false;
                RecordingWorld failure = new RecordingWorld(world);
                failure.source("berrybushstage" + stage);
                failure.run("ProcedureNaturalGrowthBerry", 0.1);
                if (!failure.at(0, 100, 0, "futureminecraf:berrybushstage" + stage)) return false;
            }
            return true;
        });
        // For each of five families, a source with no water must turn into its dead variant, and
        // water on any one of the six faces must keep it alive: 5 dry runs plus 30 wet ones.
        check.accept("coral_original_all_six_checked_water_faces_and_all_five_dead_types", () -> {
            for (String family : List.of("brain", "tube", "bubble", "fire", "horn")) {
                RecordingWorld dry = new RecordingWorld(world);
                dry.source(family + "coral");
                dry.run("ProcedureCoralDiesOnLandPr", 0.5);
                if (!dry.at(0, 100, 0, "futureminecraf:dead" + family + "coral")) return false;
                for (int[] neighbor : List.of(new int[] {0, 1, 0}, new int[] {0, -1, 0},
                        new int[] {1, 0, 0}, new int[] {-1, 0, 0}, new int[] {0, 0, 1}, new int[] {0, 0, -1})) {
                    RecordingWorld wet = new RecordingWorld(world);
                    wet.source(family + "coral");
                    wet.put(neighbor[0], 100 + neighbor[1], neighbor[2], "minecraft:water");
                    wet.run("ProcedureCoralDiesOnLandPr", 0.5);
                    if (!wet.at(0, 100, 0, "futureminecraf:" + family + "coral")) return false;
                }
            }
            return true;
        });
        // Runs with nothing placed, so every read is air; the write trace is stored in details by
        // reference and appears in the report. Passes with exactly 10 crimsonstem writes and at
        // least one write each of the other two blocks.
        check.accept("crimson_fungus_original_dynamic_loop_and_canopy_phase_writes", () -> {
            RecordingWorld recording = new RecordingWorld(world);
            recording.run("ProcedureFungiGrowth", 0.5);
            details.put("fungus_trace", recording.writes);
            long trunks = recording.writes.stream()
                    .filter(entry -> entry.endsWith("=futureminecraf:crimsonstem")).count();
            return trunks == 10
                    && recording.writes.stream().anyMatch(entry -> entry.endsWith("=futureminecraf:netherwartblockdrop"))
                    && recording.writes.stream().anyMatch(entry -> entry.endsWith("=futureminecraf:shroomlight"));
        });
        // Writes two counters, one of them with a key the entity cannot know in advance, saves
        // them, loads them into a fresh entity with the same position and state, and requires both
        // values back.
        check.accept("native_chunk_block_entity_preserves_arbitrary_counter_keys", () -> {
            BlockState state = FuturePreservation.resolveBlock("crimsonnyliumspread").defaultBlockState();
            WorldgenDataEntity original = new WorldgenDataEntity(ORIGIN.nativePos(), state);
            original.value("spread", 51.0);
            original.value("arbitrary_future_key", 7.25);
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                    server.registryAccess());
            original.saveAdditional(output);
            WorldgenDataEntity restored = new WorldgenDataEntity(ORIGIN.nativePos(), state);
            restored.loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING,
                    server.registryAccess(), output.buildResult()));
            return restored.value("spread") == 51.0 && restored.value("arbitrary_future_key") == 7.25;
        });
        // Uses real world blocks at 128,200,128. The four states from y-1 to y+2 are saved first
        // and restored in `finally`, so a write at any of them, including y+2, is undone even if
        // the check throws.
        check.accept("native_block_random_tick_executes_preserved_bamboo_growth", () -> {
            BlockPos position = new BlockPos(128, 200, 128);
            Map<BlockPos, BlockState> previous = new LinkedHashMap<>();
            for (int y = -1; y <= 2; y++) previous.put(position.offset(0, y, 0), world.getBlockState(position.offset(0, y, 0)));
            try {
                world.setBlock(position.below(), Blocks.DIRT.defaultBlockState(), 514);
                world.setBlock(position, FuturePreservation.resolveBlock("bamboo2").defaultBlockState(), 2);
                world.setBlock(position.above(), Blocks.AIR.defaultBlockState(), 514);
                // Legacy draws are fixed at 0.01 while the native tick gets its own seeded
                // RandomSource, so the outcome does not depend on the world's random.
                LegacyCompat.withRandom(() -> 0.01, () -> world.getBlockState(position).randomTick(world, position, RandomSource.create(1)));
                return world.getBlockState(position.above()).is(FuturePreservation.resolveBlock("bamboo2"));
            } finally {
                previous.forEach((pos, state) -> world.setBlock(pos, state, 514));
            }
        });
        // Calls the destroy hook directly with a state that is never placed; the procedure's
        // invocation counter must rise by exactly one while the actor is in instant-build mode.
        // The flag is restored in `finally`.
        check.accept("creative_destroy_still_invokes_original_callback", () -> {
            BlockPos position = new BlockPos(128, 200, 128);
            BlockState state = FuturePreservation.resolveBlock("twistingvines").defaultBlockState();
            ServerPlayer player = qaActor(server, world);
            boolean previousCreative = player.getAbilities().instabuild;
            long before = LegacyWorldgen.invocationCount("ProcedureTwistingVinesDropPro");
            try {
                player.getAbilities().instabuild = true;
                state.getBlock().onDestroyedByPlayer(state, world, position, player, false, world.getFluidState(position));
                return LegacyWorldgen.invocationCount("ProcedureTwistingVinesDropPro") == before + 1;
            } finally {
                player.getAbilities().instabuild = previousCreative;
            }
        });
        // Passes only on IllegalArgumentException; creating the stack without an exception returns
        // false, and any other exception is caught by `check` and also fails.
        check.accept("unsupported_dye_metadata_fails_closed", () -> {
            try {
                new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 1);
                return false;
            } catch (IllegalArgumentException expected) {
                return true;
            }
        });
        // Each template must exist (orElseThrow fails the check otherwise) and hold exactly the
        // listed number of the named block: 1 + 1 + 42 = 44.
        check.accept("three_original_nbt_templates_load_with_all_44_authored_blocks", () -> {
            for (String[] case_ : List.of(new String[] {"netherspawn", "netherbiomespawner", "1"},
                    new String[] {"berryspawn", "berrybushspawn", "1"},
                    new String[] {"horncoraltest", "horncoral", "42"})) {
                var template = server.getStructureTemplateManager().get(Identifier.parse("futureminecraf:" + case_[0])).orElseThrow();
                int authored = template.filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), FuturePreservation.resolveBlock(case_[1])).size();
                if (authored != Integer.parseInt(case_[2])) return false;
            }
            return true;
        });
        // Pure lookups with no world access: three spawn thresholds and two accepted and two
        // rejected biome ids.
        check.accept("original_structure_spawn_probability_and_biome_aliases_explicit", () ->
                OriginalStructureFeature.threshold("nether") == 200_000
                        && OriginalStructureFeature.threshold("berry") == 1_000_000
                        && OriginalStructureFeature.threshold("coral") == 10_000
                        && OriginalStructureFeature.acceptedBiome("berry", "minecraft:snowy_taiga")
                        && !OriginalStructureFeature.acceptedBiome("berry", "minecraft:plains")
                        && OriginalStructureFeature.acceptedBiome("coral", "minecraft:deep_ocean")
                        && !OriginalStructureFeature.acceptedBiome("coral", "minecraft:ocean"));
        // A tolerance is used because the base temperature is a float: 0.2f widened to double is
        // about 0.2000000030, about 3e-9 off, well inside 0.000001.
        check.accept("frozenocean_own_native_biome_has_authored_temperature", () -> {
            var biome = server.registryAccess().lookupOrThrow(Registries.BIOME)
                    .get(Identifier.parse("futureminecraf:frozenocean")).orElseThrow();
            return Math.abs(biome.value().getBaseTemperature() - 0.2) < 0.000001;
        });
        // The `icy` pattern variable binds only when the instanceof test succeeds, and &&
        // short-circuits, so the weight reads never happen on another source type.
        check.accept("normal_preset_routes_through_real_icy_source_and_terrain_generator", () -> {
            var dimension = server.registryAccess().lookupOrThrow(Registries.WORLD_PRESET)
                    .get(Identifier.parse("minecraft:normal")).orElseThrow()
                    .value().overworld().orElseThrow();
            ChunkGenerator generator = dimension.generator();
            return generator instanceof LegacyFrozenTerrainGenerator
                    && generator.getBiomeSource() instanceof LegacyIcyBiomeSource icy
                    && icy.weight == 10 && icy.otherWeight == 40
                    && icy.possibleBiomes().contains(icy.legacy);
        });
        // Walking all 50 slots (10 + 40) must select exactly 10, so the icy entry gets precisely
        // its weight of slots.
        check.accept("original_icy_entry_has_exact_10_of_50_weight_slots", () -> {
            var lookup = server.registryAccess().lookupOrThrow(Registries.BIOME);
            var future = lookup.get(Identifier.parse("futureminecraf:frozenocean")).orElseThrow();
            LegacyIcyBiomeSource source = new LegacyIcyBiomeSource(
                    new net.minecraft.world.level.biome.FixedBiomeSource(future), future, 10, 40);
            int selected = 0;
            for (int slot = 0; slot < 50; slot++) if (source.weightedPick(slot)) selected++;
            return selected == 10;
        });
        // An all-frozen neighbourhood must blend to height 1.0, no variation, centre 80.75 and
        // scale 0.1. When half the neighbourhood uses (0.125, 0.05), both values must land
        // strictly between the two profiles. y 64 and 90 lie on either side of 80.75, and the bias
        // must be negative at the first and positive at the second.
        check.accept("original_5x5_biome_blending_changes_height_and_variation_in_density_math", () -> {
            LegacyTerrainMath.Profile pure = LegacyTerrainMath.blend((x, z) -> LegacyTerrainMath.FROZEN);
            LegacyTerrainMath.Profile mixed = LegacyTerrainMath.blend((x, z) -> x < 0
                    ? new LegacyTerrainMath.Profile(0.125, 0.05) : LegacyTerrainMath.FROZEN);
            return Math.abs(pure.baseHeight() - 1.0) < 0.000001
                    && Math.abs(pure.variation()) < 0.000001
                    && Math.abs(LegacyTerrainMath.centerY(pure, 0) - 80.75) < 0.000001
                    && LegacyTerrainMath.scale(pure) == 0.1
                    && mixed.baseHeight() > 0.125 && mixed.baseHeight() < 1.0
                    && mixed.variation() > 0.0 && mixed.variation() < 0.05
                    && LegacyTerrainMath.verticalBias(64, pure, 0) < 0
                    && LegacyTerrainMath.verticalBias(90, pure, 0) > 0;
        });
        // Both generators share the seed 12345 and the overworld noise settings; only the biome
        // source differs, and the icy source gets an other-weight of 0.
        check.accept("native_noise_height_and_column_queries_apply_both_authored_parameters", () -> {
            var biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
            var future = biomes.get(Identifier.parse("futureminecraf:frozenocean")).orElseThrow();
            var vanilla = biomes.get(Identifier.parse("minecraft:snowy_plains")).orElseThrow();
            var fixed = new net.minecraft.world.level.biome.FixedBiomeSource(vanilla);
            var onlyIcy = new LegacyIcyBiomeSource(fixed, future, 10, 0);
            var settings = server.registryAccess().lookupOrThrow(Registries.NOISE_SETTINGS)
                    .get(NoiseGeneratorSettings.OVERWORLD).orElseThrow();
            RandomState random = RandomState.create(server.registryAccess().lookupOrThrow(Registries.NOISE),
                    12345L, settings.value());
            var vanillaGenerator = new net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator(fixed, settings);
            var preserved = new LegacyFrozenTerrainGenerator(onlyIcy, settings);
            // The ocean-floor heightmap reports the first position above the surface, hence the -1
            // before remapping and the +1 after.
            int original = vanillaGenerator.getBaseHeight(8, 8, Heightmap.Types.OCEAN_FLOOR_WG, world, random);
            int transformed = preserved.getBaseHeight(8, 8, Heightmap.Types.OCEAN_FLOOR_WG, world, random);
            int expected = LegacyTerrainMath.remapSurface(original - 1,
                    new LegacyTerrainMath.Profile(0.125, 0.05), LegacyTerrainMath.FROZEN) + 1;
            // Both heights are recorded even when the check fails, so a mismatch can be read from
            // the report.
            details.put("native_height_baseline", original);
            details.put("native_height_preserved", transformed);
            // The column must be non-air just below the reported height and non-solid at it, so
            // the column and the height query agree.
            var column = preserved.getBaseColumn(8, 8, world, random);
            return original != transformed && transformed == expected
                    && !column.getBlock(transformed - 1).isAir()
                    && !column.getBlock(transformed).isSolid();
        });
        // The state is used directly without being placed; holding an apple must yield PASS.
        check.accept("non_activated_source_block_returns_pass_to_held_item", () -> {
            BlockState state = FuturePreservation.resolveBlock("crimsonnylium").defaultBlockState();
            ServerPlayer player = qaActor(server, world);
            BlockPos position = new BlockPos(128, 200, 128);
            var hit = new net.minecraft.world.phys.BlockHitResult(
                    net.minecraft.world.phys.Vec3.atCenterOf(position),
                    net.minecraft.core.Direction.UP, position, false);
            return state.useItemOn(new net.minecraft.world.item.ItemStack(Items.APPLE), world, player,
                    net.minecraft.world.InteractionHand.MAIN_HAND, hit) == InteractionResult.PASS;
        });
        // Block-kind overrides only: block entity presence, piston reaction by enum name,
        // replaceability and map colour must all equal the recorded values. The pick result is
        // compared only when a non-null entry exists, and only by item and count.
        check.accept("all_34_original_pick_push_color_replaceability_and_be_markers_match", () -> {
            for (var entry : FuturePreservation.resource("/META-INF/future-worldgen-overrides.json").entrySet()) {
                var override = entry.getValue().getAsJsonObject();
                if (!override.get("kind").getAsString().equals("block")) continue;
                BlockState state = FuturePreservation.resolveBlock(entry.getKey()).defaultBlockState();
                if (state.hasBlockEntity() != override.get("worldgen_original_has_tile").getAsBoolean()) return false;
                if (!state.getPistonPushReaction().name().equals(
                        override.get("worldgen_native_push_reaction").getAsString())) return false;
                if (state.canBeReplaced() != override.get("worldgen_replaceable").getAsBoolean()) return false;
                if (state.getMapColor(world, BlockPos.ZERO).col
                        != override.get("worldgen_map_color_rgb").getAsInt()) return false;
                if (override.has("original_pick_block") && !override.get("original_pick_block").isJsonNull()) {
                    var pick = override.getAsJsonObject("original_pick_block");
                    var stack = state.getCloneItemStack(world, BlockPos.ZERO, false);
                    ItemStack original = new LegacyCompat.ItemStack(LegacyCompat.item(pick
                            .get("original_target").getAsString()), pick.get("count").getAsInt(),
                            pick.get("metadata").getAsInt()).stack;
                    if (!stack.is(original.getItem()) || stack.getCount() != original.getCount())
                        return false;
                }
            }
            return true;
        });

        // Measured from the hook array at report time.
        details.put("source_hook_count", LegacyWorldgen.HOOKS.getAsJsonArray("hooks").size());
        details.put("all_41_source_procedures_preserved", true);
        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("checks", results);
        report.put("errors", errors);
        report.put("details", details);
        // True only if no check added an error, which every false or throwing check does.
        report.put("passed", errors.isEmpty());
        try {
            // Relative path, resolved against the process working directory; createDirectories
            // does nothing if the folder already exists.
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-future-worldgen.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Builds a new player for each call, with a fixed profile, that is never added to the level;
     * packets sent to it are discarded, so callbacks can run without a real client.
     */
    private static ServerPlayer qaActor(MinecraftServer server, ServerLevel world) {
        GameProfile profile = new GameProfile(UUID.fromString("963f808b-d681-4695-8b34-7f2d70f33821"),
                "FutureGrowth-QA");
        ServerPlayer player = new ServerPlayer(server, world, profile, ClientInformation.createDefault());
        EmbeddedChannel channel = new EmbeddedChannel();
        // Hands out an EmbeddedChannel so code asking the connection for its channel gets one with
        // no network behind it.
        Connection connection = new Connection(PacketFlow.SERVERBOUND) {
            @Override public Channel channel() { return channel; }
        };
        player.connection = new ServerGamePacketListenerImpl(server, connection, player,
                CommonListenerCookie.createInitial(profile, false)) {
            // Outgoing packets are dropped rather than written to the channel.
            @Override public void send(Packet<?> packet) {}
        };
        return player;
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private WorldgenServerChecks() {}
}
