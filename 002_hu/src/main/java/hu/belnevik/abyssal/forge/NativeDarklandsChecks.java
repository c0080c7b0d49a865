/*
 * Runs a one-shot set of server-side runtime checks once the server has started. The checks cover
 * biome registration and network codec round-trips, spawn tables, TerraBlender region mappings,
 * tree planning and placement guards, harvest tools, drops, recipes, and real world generation
 * sampled from the noise biome source. Every check goes through check, which fills the shared
 * static maps of results, details and error strings. The finally block of run writes these maps to
 * a JSON report under qa/ and then either halts the server or hands it to the night checks. run
 * clears the static state at its start, so each run reports only its own results.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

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
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;
import org.joml.Vector3fc;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

public final class NativeDarklandsChecks {
    /**
     * Assigned only at the end of sampleAndGenerate, to the sampled mountains position. It stays
     * null if that biome was never found or sampling threw, and a null value stops the night
     * checks from starting.
     */
    private static BlockPos forest;
    /**
     * Insertion-ordered so the report lists checks in execution order. A repeated name overwrites
     * the earlier result but keeps its original position.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final Map<String, Object> details = new LinkedHashMap<>();
    /**
     * Any entry here makes the report's passed flag false, whether it came from a failed check or
     * from an exception thrown by run itself.
     */
    private static final List<String> errors = new ArrayList<>();

    /**
     * Catches Throwable, not just Exception, so that orElseThrow failures, bad casts or a null
     * Boolean unboxing in one supplier become a recorded failure instead of aborting the checks
     * that follow.
     */
    private static void check(String name, Supplier<Boolean> supplier) {
        try {
            boolean passed = supplier.get();
            checks.put(name, passed);
            if (!passed) {
                errors.add(name + ": false");
            }
        } catch (Throwable error) {
            checks.put(name, false);
            errors.add(name + ": " + error);
        }
    }

    /**
     * Must be called before the server starts. The listener then runs the whole battery on the
     * server thread when the started event fires.
     */
    public static void register() {
        ServerStartedEvent.BUS.addListener(event -> run(event.getServer()));
    }

    /**
     * Checks run strictly in order. Any exception that escapes outside check, for example from
     * region setup or sampleAndGenerate, skips every later step. It is still logged to errors, and
     * the finally block always writes the report.
     */
    private static void run(MinecraftServer server) {
        checks.clear();
        details.clear();
        errors.clear();
        forest = null;
        try {
            ServerLevel level = server.overworld();
            Registry<Biome> biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
            // The seed is recorded so that the sampled biome positions and generated chunks can be
            // reproduced.
            details.put("world_seed", level.getSeed());

            // A missing registry entry yields false rather than an exception. The later checks
            // that look up the same key instead throw from orElseThrow, and check records that
            // exception text.
            for (String biome : NativeDarklandsRegion.NAMES) {
                check("biome_registered_" + biome,
                        () -> biomes.get(NativeDarklandsRegion.key(biome)).isPresent());
            }

            for (String biome : NativeDarklandsRegion.NAMES) {
                // Encodes the biome with the network codec and parses it back, which models what a
                // client receives. Colours are compared masked to their low 24 bits, so the alpha
                // or high byte is ignored.
                check("original_colors_and_native_network_codec_" + biome, () -> {
                    Biome value = biomes.get(NativeDarklandsRegion.key(biome)).orElseThrow().value();
                    // Registry-aware ops are needed because the biome codec refers to registry
                    // holders rather than inline values.
                    RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
                    Biome roundTrip = Biome.NETWORK_CODEC
                            .parse(ops, Biome.NETWORK_CODEC.encodeStart(ops, value).getOrThrow())
                            .getOrThrow();
                    // The sky modifier is applied to a white input of (1,1,1). A zero squared
                    // length means the modifier forces the colour to black no matter what the
                    // input is.
                    Vector3fc sky = roundTrip.getAttributes().applyModifier(
                            EnvironmentAttributes.SKY_COLOR, new Vector3f(1.0F, 1.0F, 1.0F));
                    details.put("colors_" + biome, Map.of(
                            "grass", value.getGrassColor(0.0D, 0.0D),
                            "synced_grass", roundTrip.getGrassColor(0.0D, 0.0D),
                            "synced_foliage", roundTrip.getFoliageColor(),
                            "synced_water", roundTrip.getWaterColor(),
                            "sky", sky.toString()));
                    return (value.getGrassColor(0.0D, 0.0D) & 0xffffff) == 0x17375c
                            && (roundTrip.getGrassColor(0.0D, 0.0D) & 0xffffff) == 0x17375c
                            && (roundTrip.getFoliageColor() & 0xffffff) == 0x17375c
                            && (roundTrip.getWaterColor() & 0xffffff) == 0xe0ffae
                            && sky.lengthSquared() == 0.0F;
                });
            }

            for (String biome : NativeDarklandsRegion.NAMES) {
                check("original_shadow_spawn_weights_and_groups_" + biome, () -> {
                    Biome value = biomes.get(NativeDarklandsRegion.key(biome)).orElseThrow().value();
                    // Starts from MobSpawnSettings.EMPTY, so only spawns contributed by the
                    // biome's attribute are seen, and then keeps the monster category alone.
                    List<Weighted<MobSpawnSettings.SpawnerData>> spawns = value.getAttributes()
                            .applyModifier(EnvironmentAttributes.NATURAL_MOB_SPAWNS, MobSpawnSettings.EMPTY)
                            .getMobsInCategory(MobCategory.MONSTER)
                            .unwrap();
                    // Shadow type i must appear with weight weights[i] and a group size of exactly
                    // 3 - i. For a name ending in mountains, type 0 needs weight 100 and size 3,
                    // type 1 needs 80 and size 2, and type 2 needs 40 and size 1.
                    int[] weights = biome.endsWith("mountains") ? new int[] { 100, 80, 40 } : new int[] { 70, 50, 20 };
                    for (int index = 0; index < 3; index++) {
                        // Effectively final copy of the loop index so the stream lambda can
                        // capture it.
                        int expected = index;
                        EntityType<NativeShadowMob> type = NativeAbyssalPort.SHADOW_TYPES.get(index).get();
                        int weight = weights[index];
                        if (spawns.stream().noneMatch(entry -> entry.weight() == weight
                                && entry.value().type() == type
                                && entry.value().count().minInclusive() == 3 - expected
                                && entry.value().count().maxInclusive() == 3 - expected)) {
                            return false;
                        }
                    }
                    // A zombie entry must also be present, with any weight or group size.
                    return spawns.stream().anyMatch(entry -> entry.value().type() == EntityTypes.ZOMBIE);
                });
            }

            // The same region instance produces both lists: vanilla gives the baseline mappings
            // and addBiomes gives the modified ones. The mapping checks below compare the two.
            NativeDarklandsRegion region = new NativeDarklandsRegion();
            List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> vanilla = new ArrayList<>();
            region.vanilla(vanilla::add);

            List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> modified = new ArrayList<>();
            region.addBiomes(biomes, modified::add);

            // Equal counts mean the region swaps biomes on existing climate points instead of
            // adding or dropping points.
            check("region_mapping_count_unchanged",
                    () -> modified.size() == vanilla.size());

            for (String biome : List.of("ocean", "deep_ocean", "warm_ocean", "deep_frozen_ocean",
                    "lush_caves", "dripstone_caves", "deep_dark")) {
                // Every vanilla climate point mapped to this biome must survive unchanged, and no
                // extra point may map to it. An empty baseline counts as a failure so the check
                // cannot pass with nothing to compare.
                check("all_climate_points_preserved_" + biome, () -> {
                    ResourceKey<Biome> original = ResourceKey.create(Registries.BIOME,
                            Identifier.withDefaultNamespace(biome));
                    List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> expected = vanilla.stream()
                            .filter(pair -> pair.getSecond().equals(original))
                            .toList();
                    return !expected.isEmpty()
                            && modified.containsAll(expected)
                            && modified.stream().filter(pair -> pair.getSecond().equals(original)).count()
                                    == expected.size();
                });
            }

            // Each darklands biome needs at least one climate point in the modified list.
            // Otherwise it can never be chosen by the noise source.
            for (String biome : NativeDarklandsRegion.NAMES) {
                check("region_has_surface_mapping_" + biome,
                        () -> modified.stream()
                                .anyMatch(pair -> pair.getSecond().equals(NativeDarklandsRegion.key(biome))));
            }

            // Reads the global TerraBlender overworld region list, which includes regions
            // registered by other mods.
            List<Region> overworld = Regions.get(RegionType.OVERWORLD);
            details.put("regions", overworld.stream()
                    .map(item -> item.getName() + " weight=" + item.getWeight())
                    .toList());
            // The region from the other namespace must still be registered alongside this one.
            check("bop_region_retained",
                    () -> overworld.stream()
                            .anyMatch(item -> item.getName().getNamespace().equals("biomesoplenty")));
            // Exactly one match. A second registration of the same name would count 2 and fail.
            check("abyssal_region_registered_once",
                    () -> overworld.stream()
                            .filter(item -> item.getName()
                                    .equals(Identifier.parse("abyssalcraft:darklands")))
                            .count() == 1L);

            // A fixed seed keeps the check deterministic. Each of the 128 plans consumes the same
            // RandomSource in turn, so each attempt gets a different layout.
            check("tree_plan_original_range_and_two_log_variants", () -> {
                RandomSource random = RandomSource.create(260311L);
                boolean one = false;
                boolean two = false;
                for (int attempt = 0; attempt < 128; ++attempt) {
                    LinkedHashMap<BlockPos, BlockState> plan = NativeDarklandsTree.plan(random, new BlockPos(0, 100, 0));
                    BoundingBox box = NativeDarklandsTree.bounds(plan);
                    // With origin y 100, the box must stay within ±6 on x and z, start exactly at
                    // y 99 (one below the origin), and top out at y 109–113, that is 9 to 13
                    // blocks above the origin.
                    if (box.minX() < -6 || box.maxX() > 6 || box.minZ() < -6 || box.maxZ() > 6
                            || box.minY() != 99 || box.maxY() < 109 || box.maxY() > 113) {
                        return false;
                    }
                    // The flags accumulate across all attempts, so each log variant only has to
                    // appear in at least one of the 128 plans.
                    one |= plan.values().stream().anyMatch(state -> state.is(NativeDarklands.LOG.get()));
                    two |= plan.values().stream().anyMatch(state -> state.is(NativeDarklands.LOG2.get()));
                }
                return one && two;
            });

            // The iron pickaxe and the y 200 position are shared by the harvest and drop checks
            // below.
            ItemStack iron = new ItemStack(Items.IRON_PICKAXE);
            BlockState abyssalnite = NativeDarklands.ABYSSALNITE.get().defaultBlockState();
            BlockPos abyssalnitePos = new BlockPos(0, 200, 0);
            // Iron must be enough for abyssalnite and stone must not be, which pins the required
            // tier at exactly iron.
            check("abyssalnite_harvest_level_iron", () -> iron.isCorrectToolForDrops(abyssalnite)
                    && !new ItemStack(Items.STONE_PICKAXE).isCorrectToolForDrops(abyssalnite));
            check("baseline_coralium_and_darkstone_tags_preserved", () -> {
                // Pins each tier from both sides: darkstone needs wood, coralium ore needs iron
                // but not stone, and coralium stone needs diamond but not iron.
                return iron.isCorrectToolForDrops(NativeAbyssalPort.CORALIUM_ORE.get().defaultBlockState())
                        && !new ItemStack(Items.STONE_PICKAXE).isCorrectToolForDrops(
                                NativeAbyssalPort.CORALIUM_ORE.get().defaultBlockState())
                        && new ItemStack(Items.WOODEN_PICKAXE).isCorrectToolForDrops(
                                NativeAbyssalPort.DARKSTONE.get().defaultBlockState())
                        && new ItemStack(Items.DIAMOND_PICKAXE).isCorrectToolForDrops(
                                NativeAbyssalPort.CORALIUM_STONE.get().defaultBlockState())
                        && !iron.isCorrectToolForDrops(NativeAbyssalPort.CORALIUM_STONE.get().defaultBlockState());
            });
            check("abyssalnite_original_ore_block_drop", () -> {
                // Drops are computed with no block entity and no breaking entity, using only the
                // iron pickaxe as the tool. The ore must drop exactly one of its own block item.
                List<ItemStack> drops = Block.getDrops(abyssalnite, level, abyssalnitePos, null, null, iron);
                return drops.size() == 1
                        && drops.getFirst().is(NativeDarklands.ABYSSALNITE.get().asItem())
                        && drops.getFirst().getCount() == 1;
            });
            check("leaves_shears_drop_original_leaves", () -> {
                // Shears must yield exactly one leaves item, meaning the leaves block itself
                // rather than saplings or other loot.
                List<ItemStack> drops = Block.getDrops(NativeDarklands.LEAVES.get().defaultBlockState(), level,
                        abyssalnitePos, null, null, new ItemStack(Items.SHEARS));
                return drops.size() == 1 && drops.getFirst().is(NativeDarklands.LEAVES.get().asItem());
            });

            check("native_planks_recipe_each_log_variant", () -> {
                ResourceKey<Recipe<?>> key = ResourceKey.create(
                        Registries.RECIPE, Identifier.parse("abyssalcraft:dltplank"));
                // A missing key throws from orElseThrow, and a non-crafting recipe throws from the
                // cast. Either case is recorded by check as a failure with its exception text.
                CraftingRecipe recipe = (CraftingRecipe) server.getRecipeManager().byKey(key)
                        .orElseThrow()
                        .value();
                for (RegistryObject<Block> log : List.of(
                        NativeDarklands.LOG, NativeDarklands.LOG2,
                        NativeDarklands.WOOD, NativeDarklands.WOOD2)) {
                    // Each log or wood block alone in a 1x1 grid must both match the recipe and
                    // assemble into exactly 4 planks.
                    CraftingInput input = CraftingInput.of(1, 1,
                            List.of(new ItemStack(log.get())));
                    ItemStack result = recipe.assemble(input);
                    if (!recipe.matches(input, level)
                            || !result.is(NativeDarklands.PLANKS.get().asItem())
                            || result.getCount() != 4) {
                        return false;
                    }
                }
                return true;
            });

            check("sapling_grows_original_tree_with_bonemeal", () -> {
                BlockPos origin = new BlockPos(8, 220, 8);
                // Clears x 1–15, y 219–235, z 1–15 around origin (8,220,8): dirt at y 219 and air
                // above. This gives the sapling soil and room to grow. UPDATE_CLIENTS sends the changes to
                // clients.
                for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-7, -1, -7), origin.offset(7, 15, 7))) {
                    level.setBlock(pos, pos.getY() == 219 ? Blocks.DIRT.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                SaplingBlock sapling = (SaplingBlock) NativeDarklands.SAPLING.get();
                level.setBlock(origin, sapling.defaultBlockState(), Block.UPDATE_CLIENTS);
                // Two bonemeal calls with separate fixed seeds give the sapling more than one
                // growth attempt. Success only needs the origin block to end up as either log
                // variant.
                sapling.performBonemeal(level, RandomSource.create(73L), origin, level.getBlockState(origin), null);
                sapling.performBonemeal(level, RandomSource.create(74L), origin, level.getBlockState(origin), null);
                return level.getBlockState(origin).is(NativeDarklands.LOG.get())
                        || level.getBlockState(origin).is(NativeDarklands.LOG2.get());
            });

            // Both guard checks expect the tree to refuse placement entirely rather than partially
            // write blocks.
            check("neighbor_structure_blocks_whole_tree_before_writes",
                    () -> structureTree(server));
            check("fnar_saved_reservation_blocks_tree_before_writes", () -> fnarTree(server));
            // Called outside check, so an exception here skips the mapping counts below and is
            // recorded by the outer catch.
            sampleAndGenerate(server);
            // These are only written if every earlier step completed without an uncaught
            // exception.
            details.put("vanilla_mapping_count", vanilla.size());
            details.put("modified_mapping_count", modified.size());
        } catch (Throwable error) {
            errors.add(error.toString());
            error.printStackTrace();
        } finally {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("checks", checks);
            envelope.put("errors", errors);
            envelope.put("details", details);
            // Requires at least one recorded check, so a run that threw before any check executed
            // is never reported as passed.
            envelope.put("passed", errors.isEmpty() && !checks.isEmpty());
            // Both flags are always written as false here.
            envelope.put("client_render_verified", false);
            envelope.put("natural_night_cycle_verified", false);
            try {
                Files.createDirectories(Path.of("qa"));
                Files.writeString(Path.of("qa/abyssal-darklands-runtime.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(envelope));
            } catch (Exception error) {
                // An exception thrown from this finally block replaces any pending one and skips
                // both the night handoff and the halt.
                throw new IllegalStateException(error);
            }
            // Boolean.getBoolean reads a JVM system property. Night checks start only when that
            // property is true, nothing failed, and a mountains sample position exists.
            if (Boolean.getBoolean("hexxit26.abyssal.darklands.night.qa")
                    && errors.isEmpty() && forest != null) {
                NativeDarklandsNightChecks.start(server, forest);
            } else {
                server.halt(false);
            }
        }
    }

    /**
     * Static-only utility, never instantiated.
     */
    private NativeDarklandsChecks() {}

    /**
     * Injects a synthetic structure start into chunk (1,0) and a reference to it from chunk (0,0).
     * It then tries 128 tree placements at (13,220,8), which lies in chunk 0, next to the piece at
     * x 17 in chunk 1. It passes only if every placement returns false and no block in the tree's
     * ±6 footprint changed.
     */
    private static boolean structureTree(MinecraftServer server) {
            ServerLevel level = server.overworld();
            LevelChunk source = level.getChunk(1, 0);
            LevelChunk target = level.getChunk(0, 0);
            // Copies are taken so the restore in finally puts back the exact original starts and
            // references, whatever the injection does to the live maps.
            Map<Structure, StructureStart> oldStarts = new HashMap<>(source.getAllStarts());
            Map<Structure, LongSet> oldRefs = new HashMap<>();
            target.getAllReferences().forEach((structure, refs) ->
                    oldRefs.put(structure, new LongOpenHashSet(refs)));
            BlockPos origin = new BlockPos(13, 220, 8);
            Structure type = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                    .get(Identifier.withDefaultNamespace("trial_chambers"))
                    .orElseThrow()
                    .value();
            try {
                for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-7, -1, -7), origin.offset(7, 15, 7))) {
                    level.setBlock(pos, pos.getY() == 219
                            ? Blocks.DIRT.defaultBlockState()
                            : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                var piece = new net.minecraft.world.level.levelgen.structure.structures
                        .BuriedTreasurePieces.BuriedTreasurePiece(new BlockPos(17, 230, 8));
                // The start pairs the Trial Chambers structure with a single buried-treasure piece
                // at (17,230,8), anchored in chunk (1,0).
                StructureStart start = new StructureStart(type, new ChunkPos(1, 0), 0,
                        new PiecesContainer(List.of(piece)));
                source.setStartForStructure(type, start);
                // References are stored as packed chunk positions. This makes chunk (0,0) point at
                // the start held by chunk (1,0).
                target.addReferenceForStructure(type, new ChunkPos(1, 0).pack());
                java.util.ArrayList<BlockState> before = new java.util.ArrayList<>();
                java.util.ArrayList<BlockPos> positions = new java.util.ArrayList<>();
                // Snapshots x 7–19, y 219–234, z 2–14. This covers the ±6 horizontal and
                // 99-to-113-relative vertical extent the plan check allows. The positions and
                // before lists are parallel by index.
                for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-6, -1, -6), origin.offset(6, 14, 6))) {
                    positions.add(pos.immutable());
                    before.add(level.getBlockState(pos));
                }
                // A fresh seed per attempt gives 128 different tree layouts. Any single successful
                // placement fails the check.
                for (int seed = 0; seed < 128; ++seed) {
                    if (new NativeDarklandsTree(1.0F).place(level,
                            level.getChunkSource().getGenerator(), RandomSource.create(seed), origin)) {
                        return false;
                    }
                }
                for (int index = 0; index < positions.size(); ++index) {
                    if (!level.getBlockState(positions.get(index)).equals(before.get(index))) {
                        return false;
                    }
                }
                details.put("tree_guard_fixture",
                        "synthetic native Trial Chambers start referenced across neighboring chunk; 128 tree attempts, zero writes");
                return true;
            } finally {
                // Restoring in finally keeps the synthetic start from leaking into the world, even
                // when a comparison returns early or throws.
                source.setAllStarts(oldStarts);
                target.setAllReferences(oldRefs);
            }
    }

    /**
     * Writes a temporary reservation file holding one incomplete overworld box,
     * (7,250,7)–(10,265,10). It then expects three things: the inner box (8,250,8)–(9,260,9)
     * reports as protected, tree placement at (8,250,8) is refused, and the dirt below is left
     * untouched. The file is always deleted afterwards.
     */
    private static boolean fnarTree(MinecraftServer server) {
            Path file = server.getWorldPath(LevelResource.ROOT)
                    .resolve("data/roguelike/structure_reservations.dat");
            // Throws if the file already exists, so an existing reservation file is never
            // overwritten or deleted. Check records this as a failure.
            if (Files.exists(file)) {
                throw new IllegalStateException("Fixture refuses to overwrite real Fnar reservation file");
            }
            try {
                BlockPos origin = new BlockPos(8, 250, 8);
                CompoundTag data = new CompoundTag();
                ListTag entries = new ListTag();
                CompoundTag entry = new CompoundTag();
                // Layout is root.data.reservations, a list of compounds each holding an id, a
                // dimension, a completion flag and a codec-encoded box.
                entry.putString("id", UUID.randomUUID().toString());
                entry.putString("dimension", "minecraft:overworld");
                entry.putBoolean("complete", false);
                entry.put("box", BoundingBox.CODEC
                        .encodeStart(NbtOps.INSTANCE, new BoundingBox(7, 250, 7, 10, 265, 10))
                        .getOrThrow());
                entries.add(entry);
                data.put("reservations", entries);
                CompoundTag root = new CompoundTag();
                root.put("data", data);
                Files.createDirectories(file.getParent());
                NbtIo.writeCompressed(root, file);

                ServerLevel level = server.overworld();
                // The dirt at y 249 is placed first so the final condition can confirm the refused
                // placement did not replace the soil.
                level.setBlock(origin.below(), Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                // Short-circuit order matters: if the volume is not reported as protected,
                // placement is never attempted and the check fails immediately.
                return NativeDarklandsProtection.protectedVolume(level,
                        new BoundingBox(8, 250, 8, 9, 260, 9))
                        && !new NativeDarklandsTree(1.0F).place(level,
                                level.getChunkSource().getGenerator(), RandomSource.create(1L), origin)
                        && level.getBlockState(origin.below()).is(Blocks.DIRT);
            } catch (Exception error) {
                // Wrapped so check records the failure with its cause. This catch does not cover
                // exceptions from the finally cleanup.
                throw new IllegalStateException(error);
            } finally {
                try {
                    // Runs even after a failure. If deletion throws, that exception replaces the
                    // method's result.
                    Files.deleteIfExists(file);
                } catch (Exception error) {
                    throw new IllegalStateException(error);
                }
            }
    }

    /**
     * Samples biomes on a 96-block grid over ±12000 on x and z, which is 251 × 251 = 63001 columns
     * with two lookups each. It then loads the chunk at the first hit for each darklands biome and
     * counts generated blocks, adding a fallback ore scan when needed. Finally it stores the
     * mountains position for run.
     */
    private static void sampleAndGenerate(MinecraftServer server) {
            ServerLevel level = server.overworld();
            ServerChunkCache source = level.getChunkSource();
            ChunkGenerator generator = source.getGenerator();
            RandomState randomState = source.getGeneratorState().randomState();
            // An uncached resolver queries the climate-based biome source directly, without
            // generating chunks.
            BiomeResolver resolver = generator.getBiomeSource().createUncachedResolver(randomState);
            Map<String, BlockPos> found = new LinkedHashMap<>();
            Set<String> caveAndOcean = new HashSet<>();
            Set<String> bop = new HashSet<>();
            for (int x = -12000; x <= 12000; x += 96) {
                for (int z = -12000; z <= 12000; z += 96) {
                    // Biome coordinates are quarter-block, so x >> 2 converts block to biome
                    // units. The y value 32 corresponds to block y 128, and -8 further down
                    // corresponds to block y -32.
                    Holder<Biome> holder = resolver.getNoiseBiome(x >> 2, 32, z >> 2);
                    Identifier id = holder.unwrapKey().orElseThrow().identifier();
                    if (id.getNamespace().equals("abyssalcraft")) {
                        // putIfAbsent keeps the first hit in scan order, with x outer and z inner
                        // starting at -12000, and stores it at block y 128.
                        found.putIfAbsent(id.getPath(), new BlockPos(x, 128, z));
                    }
                    if (id.getNamespace().equals("biomesoplenty")) {
                        bop.add(id.toString());
                    }
                    // Any path containing ocean counts, so every ocean variant is collected. Only
                    // the names listed below are required.
                    if (id.getPath().contains("ocean")) {
                        caveAndOcean.add(id.getPath());
                    }
                    Identifier underground = resolver.getNoiseBiome(x >> 2, -8, z >> 2)
                            .unwrapKey()
                            .orElseThrow()
                            .identifier();
                    if (List.of("deep_dark", "lush_caves", "dripstone_caves")
                            .contains(underground.getPath())) {
                        caveAndOcean.add(underground.getPath());
                    }
                }
            }
            details.put("sampled_bop_biomes", bop);
            details.put("sampled_preserved_oceans_caves", caveAndOcean);
            check("actual_noise_source_retains_bop_biomes", () -> !bop.isEmpty());
            // Each listed vanilla biome must still be produced somewhere by the real noise source,
            // at surface or cave depth.
            for (String biome : List.of("ocean", "deep_ocean", "lush_caves", "dripstone_caves", "deep_dark")) {
                check("actual_noise_source_retains_" + biome, () -> caveAndOcean.contains(biome));
            }
            details.put("located_darklands", found.entrySet().stream().collect(Collectors.toMap(
                    Map.Entry::getKey,
                    entry -> List.of(entry.getValue().getX(), entry.getValue().getY(), entry.getValue().getZ()))));

            int stone = 0;
            int ore = 0;
            int logs = 0;
            Map<String, Object> counts = new LinkedHashMap<>();
            for (String biome : NativeDarklandsRegion.NAMES) {
                BlockPos sample = found.get(biome);
                check("actual_climate_source_has_" + biome, () -> sample != null);
                if (sample != null) {
                    // Loading the chunk through the level brings it to full status, generating it
                    // if needed. Block to chunk coordinates is >> 4, so for example x -96 becomes
                    // chunk -6.
                    LevelChunk chunk = level.getChunk(sample.getX() >> 4, sample.getZ() >> 4);
                    // The biome stored in the generated chunk must match what the uncached
                    // resolver predicted at the same quarter-block position.
                    check("fresh_chunk_biome_" + biome, () -> chunk.getNoiseBiome(
                            sample.getX() >> 2, sample.getY() >> 2, sample.getZ() >> 2)
                            .is(NativeDarklandsRegion.key(biome)));
                    int localStone = 0;
                    int localOre = 0;
                    int localLogs = 0;
                    // Scans the whole chunk column from y 0 up to one below the level's max Y.
                    // Blocks below y 0 are not counted.
                    for (BlockPos pos : BlockPos.betweenClosed(
                            new BlockPos(chunk.getPos().getMinBlockX(), 0, chunk.getPos().getMinBlockZ()),
                            new BlockPos(chunk.getPos().getMaxBlockX(), level.getMaxY() - 1, chunk.getPos().getMaxBlockZ()))) {
                        BlockState state = chunk.getBlockState(pos);
                        if (state.is(NativeAbyssalPort.DARKSTONE.get())) {
                            ++localStone;
                        }
                        if (state.is(NativeDarklands.ABYSSALNITE.get())) {
                            ++localOre;
                        }
                        if (state.is(NativeDarklands.LOG.get()) || state.is(NativeDarklands.LOG2.get())
                                || state.is(NativeDarklands.WOOD.get()) || state.is(NativeDarklands.WOOD2.get())) {
                            ++localLogs;
                        }
                    }
                    stone += localStone;
                    ore += localOre;
                    logs += localLogs;
                    // Per-biome counts are kept for the report, while the totals feed the three
                    // generation checks.
                    counts.put(biome, Map.of("darkstone", localStone, "abyssalnite", localOre, "logs", localLogs));
                }
            }
            // No ore in the sampled chunks: scan the 5x5 chunks around the forest sample below y 64
            List<Object> additional = new ArrayList<>();
            BlockPos center = found.get("darklands_forest");
            if (ore == 0 && center != null) {
                // Scans the 5×5 chunks around the forest sample, stopping as soon as a chunk
                // contains ore. The additional list therefore records every chunk scanned up to
                // and including the first hit.
                for (int dx = -2; dx <= 2 && ore == 0; ++dx) {
                    for (int dz = -2; dz <= 2 && ore == 0; ++dz) {
                        LevelChunk chunk = level.getChunk((center.getX() >> 4) + dx, (center.getZ() >> 4) + dz);
                        int localOre = 0;
                        for (BlockPos pos : BlockPos.betweenClosed(
                                new BlockPos(chunk.getPos().getMinBlockX(), 0, chunk.getPos().getMinBlockZ()),
                                new BlockPos(chunk.getPos().getMaxBlockX(), 63, chunk.getPos().getMaxBlockZ()))) {
                            if (chunk.getBlockState(pos).is(NativeDarklands.ABYSSALNITE.get())) {
                                ++localOre;
                            }
                        }
                        ore += localOre;
                        additional.add(Map.of("chunk", List.of(chunk.getPos().x(), chunk.getPos().z()),
                                "abyssalnite", localOre));
                    }
                }
            }
            // Effectively final copies are needed because the loop variables are reassigned and
            // lambdas cannot capture them.
            int stoneFinal = stone;
            int oreFinal = ore;
            int logsFinal = logs;
            details.put("fresh_chunk_blocks", counts);
            details.put("additional_natural_abyssalnite_chunks", additional);
            check("fresh_chunks_generated_darkstone", () -> stoneFinal > 0);
            check("fresh_chunks_generated_abyssalnite", () -> oreFinal > 0);
            check("fresh_chunks_generated_original_trees", () -> logsFinal > 0);
            // Takes the mountains sample, not the forest one, and is null when that biome was not
            // found in the grid.
            forest = found.get("darklands_mountains");
    }

}
