/*
 * Runs a one-shot runtime self-test of the Coralium content on a live server and writes the
 * outcome as a JSON report under qa. start performs every synchronous check: recipes against their
 * bundled JSON, stack limits, tool tiers, loot drops, worldgen registration and biome attachment,
 * a structure-protection fixture and a natural-generation scan. It then loads a furnace. tick is
 * polled each server tick afterwards and, on the 240th call, checks the furnace output and writes
 * the report. All results accumulate in static collections shared by check, tick and write, so the
 * class holds the state of a single run.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.structures.BuriedTreasurePieces;

public final class NativeCoraliumChecks {
    /**
     * Check name to pass or fail, kept in insertion order so the report lists checks in the order
     * they ran; reusing a name overwrites the earlier result.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * One message per failed or throwing check, plus any error that aborts start; a single entry
     * makes the report fail.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Free-form measurements shown in the report; they never affect the passed flag.
     */
    private static final Map<String, Object> details = new LinkedHashMap<>();
    /**
     * Assigned near the end of start and read only by tick; if start fails before this, done is
     * already true and tick never reads it.
     */
    private static FurnaceBlockEntity furnace;
    /**
     * Counts tick calls since start; the furnace check runs when the count reaches 240.
     */
    private static int ticks;
    /**
     * Becomes true once the report is written; it makes later tick calls return true at once and
     * is required for the passed flag.
     */
    private static boolean done;

    /**
     * Loads a classpath resource as a JSON object. A missing resource fails requireNonNull and,
     * like a parse error, surfaces as IllegalStateException: inside a check that is recorded as a
     * failure, while in start itself it aborts the run.
     */
    private static JsonObject json(String path) {
        try (var in = NativeCoraliumChecks.class.getResourceAsStream("/" + path)) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Runs one check and records it under name. A false result and any Throwable, including a null
     * result failing to unbox, both mark it failed, so one broken check never stops the rest.
     */
    private static void check(String name, Supplier<Boolean> supplier) {
        try {
            boolean passed = supplier.get();
            checks.put(name, passed);
            if (!passed) errors.add(name + ": false");
        } catch (Throwable throwable) {
            checks.put(name, false);
            errors.add(name + ": " + throwable);
        }
    }

    /**
     * Resolves an item id to a one-count stack, throwing instead of yielding air when the id is
     * unregistered, so a recipe naming a missing item fails its check.
     */
    private static ItemStack item(String value) {
        var key = Identifier.parse(value);
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new IllegalStateException("Missing Coralium item " + value);
        return new ItemStack(BuiltInRegistries.ITEM.getValue(key));
    }

    /**
     * Rebuilds the crafting grid a recipe JSON describes. Shaped recipes take their width from the
     * first pattern row and map each character through key, with a space meaning an empty cell.
     * Shapeless ones are laid out row by row, at most three wide, and padded with empty stacks:
     * five ingredients give width 3, height (5 + 2) / 3 = 2, and one empty cell to fill six.
     */
    private static CraftingInput input(JsonObject recipe) {
        var cells = new ArrayList<ItemStack>();
        if (recipe.has("pattern")) {
            var pattern = recipe.getAsJsonArray("pattern");
            int width = pattern.get(0).getAsString().length();
            var keys = recipe.getAsJsonObject("key");
            for (var row : pattern) for (var character : row.getAsString().toCharArray()) {
                // A character absent from key makes keys.get return null, so the call throws and
                // the check fails.
                cells.add(character == ' ' ? ItemStack.EMPTY : item(keys.get(Character.toString(character)).getAsString()));
            }
            return CraftingInput.of(width, pattern.size(), cells);
        }
        for (var ingredient : recipe.getAsJsonArray("ingredients")) cells.add(item(ingredient.getAsString()));
        int width = Math.min(3, cells.size());
        int height = (cells.size() + width - 1) / width;
        while (cells.size() < width * height) cells.add(ItemStack.EMPTY);
        return CraftingInput.of(width, height, cells);
    }

    /**
     * Must run before tick. Any exception outside a check skips the remaining checks, marks the
     * run done and writes the report at once with whatever results were gathered.
     */
    public static void start(MinecraftServer server) {
        try {
            var level = server.overworld();
            // The rules file lists the recipe names to verify; each is compared with both its
            // bundled JSON and the server's loaded recipe of the same id.
            var rules = json("META-INF/abyssal-coralium-rules.json");
            for (var value : rules.getAsJsonArray("recipes")) {
                String recipeName = value.getAsString();
                // Passes only when the loaded recipe is a crafting recipe, accepts the grid built
                // from the JSON, and assembles the JSON result item with its count, which defaults
                // to 1.
                check("classic_coralium_crafting_" + recipeName, () -> {
                    var recipe = json("data/abyssalcraft/recipe/" + recipeName + ".json");
                    var crafting = input(recipe);
                    var key = ResourceKey.create(Registries.RECIPE, Identifier.parse("abyssalcraft:" + recipeName));
                    // orElseThrow turns a recipe the server did not load into a recorded failure.
                    RecipeHolder<?> holder = server.getRecipeManager().byKey(key).orElseThrow();
                    if (!(holder.value() instanceof CraftingRecipe shaped) || !shaped.matches(crafting, level)) return false;
                    var result = shaped.assemble(crafting);
                    var expected = recipe.getAsJsonObject("result");
                    int count = expected.has("count") ? expected.get("count").getAsInt() : 1;
                    return result.is(item(expected.get("id").getAsString()).getItem()) && result.getCount() == count;
                });
            }
            for (int index = 0; index < 8; index++) {
                // The check names are numbered 2 to 9 while the cluster list is read at indexes 0
                // to 7; value is a copy because the lambda needs an effectively final variable.
                int value = index;
                check("classic_cluster_stack_limit_" + (index + 2), () ->
                        new ItemStack(NativeAbyssalPort.CORALIUM_CLUSTERS.get(value).get()).getMaxStackSize() == 16);
            }

            var ore = NativeAbyssalPort.CORALIUM_ORE.get().defaultBlockState();
            var material = NativeAbyssalPort.CORALIUM_STONE.get().defaultBlockState();
            // Fixed position passed as the loot-context origin for every drop check below.
            var origin = new BlockPos(4, 90, 4);
            // Pins the mining tiers: the ore needs at least iron and the infused stone at least
            // diamond, each tested at its tier and one tier below.
            check("ore_requires_iron_and_infused_stone_requires_diamond", () ->
                    new ItemStack(Items.IRON_PICKAXE).isCorrectToolForDrops(ore)
                    && !new ItemStack(Items.STONE_PICKAXE).isCorrectToolForDrops(ore)
                    && new ItemStack(Items.DIAMOND_PICKAXE).isCorrectToolForDrops(material)
                    && !new ItemStack(Items.IRON_PICKAXE).isCorrectToolForDrops(material));

            // diamond stays the plain tool; silk and fortune are enchanted copies, so the
            // unenchanted baseline is never altered.
            var diamond = new ItemStack(Items.DIAMOND_PICKAXE);
            var silk = diamond.copy();
            silk.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .get(Identifier.withDefaultNamespace("silk_touch")).orElseThrow(), 1);
            check("native_silk_touch_returns_ore_block", () -> {
                // Null entity and block entity are passed, so the drops depend only on the state,
                // position and tool.
                var drops = Block.getDrops(ore, level, origin, null, null, silk);
                return drops.size() == 1 && drops.getFirst().is(NativeAbyssalPort.CORALIUM_ORE.get().asItem())
                        && drops.getFirst().getCount() == 1;
            });

            // Drops are random, so 128 rolls are taken and every roll must yield only gems
            // totalling 1 to 3; any empty roll fails.
            check("native_ore_drops_one_to_three_gems", () -> {
                for (int sample = 0; sample < 128; sample++) {
                    var drops = Block.getDrops(ore, level, origin, null, null, diamond);
                    int count = drops.stream().mapToInt(ItemStack::getCount).sum();
                    if (drops.isEmpty() || drops.stream().anyMatch(stack -> !stack.is(NativeAbyssalPort.CORALIUM_GEM.get()))
                            || count < 1 || count > 3) return false;
                }
                return true;
            });
            check("native_infused_stone_drops_coralium_pearl", () -> {
                var drops = Block.getDrops(material, level, origin, null, null, diamond);
                return drops.size() == 1 && drops.getFirst().is(NativeAbyssalPort.CORALIUM_PEARL.get())
                        && drops.getFirst().getCount() == 1;
            });
            var fortune = diamond.copy();
            fortune.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .get(Identifier.withDefaultNamespace("fortune")).orElseThrow(), 3);
            // Compares totals summed over 128 paired rolls, not single rolls, so an unlucky
            // Fortune roll cannot fail the check; only the aggregate must be higher.
            check("native_fortune_iii_preserves_classic_ore_bonus", () -> {
                int baseline = 0, fortuneCount = 0;
                for (int sample = 0; sample < 128; sample++) {
                    baseline += Block.getDrops(ore, level, origin, null, null, diamond).stream().mapToInt(ItemStack::getCount).sum();
                    fortuneCount += Block.getDrops(ore, level, origin, null, null, fortune).stream().mapToInt(ItemStack::getCount).sum();
                }
                details.put("sampled_plain_gems", baseline);
                details.put("sampled_fortune_gems", fortuneCount);
                return fortuneCount > baseline;
            });

            var placedFeatures = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
            var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
            for (var name : List.of("swamp", "ocean", "deep_ocean")) {
                // Each profile id must be present in the placed-feature registry.
                String id = "abyssalcraft:coralium_" + name;
                check("native_placed_ore_profile_" + name, () -> placedFeatures.get(Identifier.parse(id)).isPresent());
            }
            // Maps each vanilla biome to the profile it should carry; both swamp variants share
            // the swamp profile.
            for (var entry : Map.of(
                    "minecraft:swamp", "swamp",
                    "minecraft:mangrove_swamp", "swamp",
                    "minecraft:ocean", "ocean",
                    "minecraft:deep_ocean", "deep_ocean").entrySet()) {
                check("forge_biome_modifier_attaches_" + entry.getKey(), () -> {
                    var biome = biomes.get(Identifier.parse(entry.getKey())).orElseThrow().value();
                    var placed = placedFeatures.get(Identifier.parse("abyssalcraft:coralium_" + entry.getValue())).orElseThrow().value();
                    return biome.getGenerationSettings().hasFeature(placed);
                });
            }
            // The deep ocean must not also carry the shallow ocean profile, only its own.
            check("deep_ocean_does_not_double_receive_shallow_profile", () -> {
                var biome = biomes.get(Identifier.withDefaultNamespace("deep_ocean")).orElseThrow().value();
                var shallow = placedFeatures.get(Identifier.parse("abyssalcraft:coralium_ocean")).orElseThrow().value();
                return !biome.getGenerationSettings().hasFeature(shallow);
            });
            // Collects biomesoplenty biomes tagged c:is_swamp and records them; the check fails
            // when none are found, so it also needs that mod's biomes loaded.
            check("bop_swamp_receives_coralium_profile", () -> {
                var tag = TagKey.create(Registries.BIOME, Identifier.parse("c:is_swamp"));
                var bopSwamps = biomes.listElements()
                        .filter(biome -> biome.key().identifier().getNamespace().equals("biomesoplenty") && biome.is(tag))
                        .toList();
                details.put("bop_swamps", bopSwamps.stream().map(biome -> biome.key().identifier().toString()).toList());
                var placed = placedFeatures.get(Identifier.parse("abyssalcraft:coralium_swamp")).orElseThrow().value();
                return !bopSwamps.isEmpty() && bopSwamps.stream().allMatch(biome ->
                        biome.value().getGenerationSettings().hasFeature(placed));
            });

            check("structure_guard_references_cover_entire_cross_chunk_vein", () -> {
                // Temporary fixture: the structure start lives in chunk (1, 0) and its
                // reference in chunk (0, 0); both are restored afterwards.
                var source = level.getChunk(1, 0);
                var affected = level.getChunk(0, 0);
                // Copies are taken because the chunk maps are replaced and mutated below.
                var previousStarts = new HashMap<>(source.getAllStarts());
                var previousReferences = new HashMap<Structure, LongSet>();
                affected.getAllReferences().forEach((structure, references) ->
                        previousReferences.put(structure, new LongOpenHashSet(references)));
                try {
                    var structure = level.registryAccess()
                            .lookupOrThrow(Registries.STRUCTURE)
                            .get(Identifier.withDefaultNamespace("trial_chambers"))
                            .orElseThrow()
                            .value();
                    // A buried treasure piece serves as the start's single bounded piece.
                    var piece = new BuriedTreasurePieces.BuriedTreasurePiece(new BlockPos(15, -40, 8));
                    // The start is stored in chunk (1, 0) but its piece sits at x 15, inside chunk
                    // (0, 0); the reference added next lets lookups from chunk (0, 0) find it,
                    // which is the cross-chunk case under test.
                    source.setStartForStructure(structure, new StructureStart(
                            structure, source.getPos(), 0, new PiecesContainer(List.of(piece))));
                    // pack encodes the source chunk position as the long that references are keyed
                    // by.
                    affected.addReferenceForStructure(structure, source.getPos().pack());

                    // One volume overlaps the piece, the other lies far above it.
                    var protectedCorner = NativeProtectedOreFeature.volume(new BlockPos(17, -40, 8), 8);
                    var separatedStructure = NativeProtectedOreFeature.volume(new BlockPos(17, 270, 8), 8);
                    details.put("protection_fixture", "synthetic native Trial Chambers start/reference across chunk boundary");
                    // Fails at once unless the overlapping volume is reported protected and the
                    // distant one is not.
                    if (!NativeProtectedOreFeature.protectedVolume(level, protectedCorner)
                            || NativeProtectedOreFeature.protectedVolume(level, separatedStructure)) {
                        return false;
                    }

                    // Every ore placement attempt inside the protected volume must fail
                    // and leave the snapshotted blocks unchanged.
                    var feature = level.registryAccess()
                            .lookupOrThrow(Registries.FEATURE)
                            .get(Identifier.parse("abyssalcraft:coralium_ore"))
                            .orElseThrow()
                            .value();
                    // positions and before are parallel lists: index i of each refers to the same
                    // block.
                    List<BlockPos> positions = new ArrayList<>();
                    List<BlockState> before = new ArrayList<>();
                    for (int x = protectedCorner.minX(); x <= protectedCorner.maxX(); x++) {
                        for (int y = protectedCorner.minY(); y <= protectedCorner.maxY(); y++) {
                            for (int z = protectedCorner.minZ(); z <= protectedCorner.maxZ(); z++) {
                                BlockPos position = new BlockPos(x, y, z);
                                positions.add(position);
                                before.add(level.getBlockState(position));
                            }
                        }
                    }
                    // Each seed gives the feature a different random vein; a single successful
                    // placement fails the check.
                    for (int seed = 0; seed < 128; seed++) {
                        if (feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(seed), new BlockPos(17, -40, 8))) {
                            return false;
                        }
                    }
                    details.put("protected_native_ore_placement_attempts", 128);
                    details.put("protected_snapshot_block_count", positions.size());
                    // Even when every placement reports failure, the volume is compared block by
                    // block against the snapshot, catching any write made despite a false return.
                    for (int index = 0; index < positions.size(); index++) {
                        if (!before.get(index).equals(level.getBlockState(positions.get(index)))) {
                            return false;
                        }
                    }
                    return true;
                } finally {
                    // The chunks' maps are replaced wholesale by the snapshots, dropping the
                    // fixture start and reference.
                    source.setAllStarts(previousStarts);
                    affected.setAllReferences(previousReferences);
                }
            });
            // Count generated Coralium ore in the 2x2 chunk area starting at the nearest ocean biome.
            check("natural_ocean_chunk_contains_generated_coralium", () -> {
                var chunkSource = level.getChunkSource();
                var generator = chunkSource.getGenerator();
                // Searches horizontally around the origin for an ocean biome; it returns the
                // position paired with the biome, or null when none lies in range.
                var searched = generator.getBiomeSource().findBiomeHorizontal(0, 32, 0, 4096, 64,
                        biome -> biome.is(BiomeTags.IS_OCEAN), RandomSource.create(73),
                        true, chunkSource.getGeneratorState().randomState());
                if (searched == null) throw new IllegalStateException("No ocean fixture found");
                // floorDiv keeps negative coordinates in the right chunk: x = -1 gives chunk -1,
                // where plain division would give 0.
                int chunkX = Math.floorDiv(searched.getFirst().getX(), 16);
                int chunkZ = Math.floorDiv(searched.getFirst().getZ(), 16);
                int found = 0;
                // Scans a 2x2 chunk area from y -23 to 42: 4 chunks times 66 layers times 256
                // columns makes 67584 block reads.
                for (int x = chunkX; x <= chunkX + 1; x++) {
                    for (int z = chunkZ; z <= chunkZ + 1; z++) {
                        var chunk = level.getChunk(x, z);
                        for (int y = -23; y <= 42; y++) {
                            for (int localX = 0; localX < 16; localX++) {
                                for (int localZ = 0; localZ < 16; localZ++) {
                                    var state = chunk.getBlockState(new BlockPos(x * 16 + localX, y, z * 16 + localZ));
                                    if (state.is(NativeAbyssalPort.CORALIUM_ORE.get())
                                            || state.is(NativeAbyssalPort.DEEPSLATE_CORALIUM_ORE.get())) {
                                        found++;
                                    }
                                }
                            }
                        }
                    }
                }
                details.put("ocean_fixture_chunk", List.of(chunkX, chunkZ));
                details.put("naturally_generated_coralium_blocks", found);
                return found > 0;
            });

            // Slot 0 gets one infused stone and slot 1 coal as fuel; tick later expects the pearl
            // in output slot 2. UPDATE_ALL makes the placement notify neighbours and clients.
            var furnacePos = new BlockPos(12, 100, 8);
            level.setBlock(furnacePos, Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
            // The cast relies on placing a furnace block having created its block entity at that
            // position.
            furnace = (FurnaceBlockEntity) level.getBlockEntity(furnacePos);
            furnace.setItem(0, new ItemStack(NativeAbyssalPort.CORALIUM_STONE.get()));
            furnace.setItem(1, new ItemStack(Items.COAL));
        } catch (Throwable throwable) {
            errors.add(throwable.toString());
            done = true;
            write();
        }
    }

    /**
     * Polled by the caller once per server tick after start; returning true tells it the run is
     * finished. Calls 1 to 239 only count; the 240th runs the furnace check, marks done and writes
     * the report, and any later call returns true with no work.
     */
    public static boolean tick(MinecraftServer server) {
        if (done) return true;
        if (++ticks < 240) return false;
        // Passes only if the single input was consumed and the output slot holds exactly one
        // pearl.
        check("actual_native_furnace_smelted_coralium_pearl", () ->
                furnace.getItem(0).isEmpty() && furnace.getItem(2).is(NativeAbyssalPort.CORALIUM_PEARL.get())
                && furnace.getItem(2).getCount() == 1);
        done = true;
        write();
        return true;
    }

    /**
     * Serialises the shared state to qa/abyssal-coralium-runtime.json relative to the working
     * directory, replacing any earlier report; write failures are rethrown unchecked.
     */
    private static void write() {
        var output = new LinkedHashMap<String, Object>();
        output.put("checked_at", Instant.now().toString());
        output.put("checks", checks);
        output.put("errors", errors);
        output.put("details", details);
        // passed needs a finished run, no errors, at least one check and no failed check; an empty
        // check map counts as failure.
        output.put("passed", done && errors.isEmpty() && !checks.isEmpty() && !checks.containsValue(false));
        // Always written as false; nothing in this class sets it otherwise.
        output.put("full_abyssalcraft_port_complete", false);
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-coralium-runtime.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(output) + "\n");
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Holder of static members only; never instantiated.
     */
    private NativeCoraliumChecks() {}
}
