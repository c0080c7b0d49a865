/*
 * Places a fixed ruin layout, read from a bundled JSON resource, on the surface of the wasteland
 * dimension. place picks a random surface column, rolls a 1 in 200 chance, walks down to solid
 * wasteland stone or sand, and hands the spot to placeOriginal. placeOriginal checks protection,
 * height limits and writability and resolves every block state before writing anything, then
 * writes blocks in file order, attaches loot tables to containers and finally reshapes fences to
 * their neighbours.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Places the Abyruin ruin on the surface of the wasteland dimension. */
public record NativeCoraliumRuin(boolean enabled) implements Feature {
    /**
     * "enabled" is optional in feature config and defaults to true.
     */
    public static final MapCodec<NativeCoraliumRuin> CODEC =
            Codec.BOOL.optionalFieldOf("enabled", true).xmap(
                    NativeCoraliumRuin::new, NativeCoraliumRuin::enabled);
    private static final DeferredRegister<MapCodec<? extends Feature>> FEATURES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "abyssalcraft");
    public static final RegistryObject<MapCodec<NativeCoraliumRuin>> TYPE =
            FEATURES.register("coralium_ruin", () -> CODEC);

    public static void register(FMLJavaModLoadingContext modContext) { FEATURES.register(modContext.getModBusGroup()); }

    private record Action(boolean loot, int x, int y, int z, String value, int sourceLine) {}

    private static final class Layout {
        /**
         * Held in a nested class so the JSON is read only on first access, at the first placement
         * attempt.
         */
        static final List<Action> ACTIONS = load();

        private static List<Action> load() {
            try (InputStream input = NativeCoraliumRuin.class.getResourceAsStream(
                    "/META-INF/abyssal-coralium-ruin-writes.json")) {
                if (input == null) {
                    // A missing or malformed layout fails with IllegalStateException instead of
                    // placing a partial ruin.
                    throw new IllegalStateException("Missing original Abyruin placement resource");
                }
                try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    ArrayList<Action> actions = new ArrayList<>();
                    int blocks = 0;
                    for (JsonElement item : root.getAsJsonArray("actions")) {
                        JsonObject object = item.getAsJsonObject();
                        // Any kind other than "loot" is treated as a block write whose "state"
                        // field holds a block id with optional properties.
                        boolean loot = object.get("kind").getAsString().equals("loot");
                        actions.add(new Action(loot, object.get("x").getAsInt(),
                                object.get("y").getAsInt(), object.get("z").getAsInt(),
                                object.get(loot ? "table" : "state").getAsString(),
                                object.get("source_line").getAsInt()));
                        if (!loot) {
                            blocks++;
                        }
                    }
                    // The layout must hold exactly 563 block writes and 565 actions, so exactly
                    // two loot entries.
                    if (blocks != 563 || actions.size() != 565) {
                        throw new IllegalStateException("Incomplete original Abyruin layout");
                    }
                    return List.copyOf(actions);
                }
            } catch (IOException exception) {
                throw new IllegalStateException("Unreadable original Abyruin layout", exception);
            }
        }
    }

    public MapCodec<NativeCoraliumRuin> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (!enabled || !level.getLevel().dimension().equals(NativeWasteland.DIMENSION)) return false;
        // The column lies 8 to 23 blocks past the origin on each horizontal axis, taken from the
        // heightmap before the 1 in 200 roll.
        int x = origin.getX() + random.nextInt(16) + 8;
        int z = origin.getZ() + random.nextInt(16) + 8;
        var position = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
        if (random.nextInt(200) != 0) return false;
        while (level.isEmptyBlock(position) && position.getY() > 2) position = position.below();
        // Gives up if the downward walk reaches y 2 or below without finding a solid block above y
        // 1.
        if (position.getY() <= 1) return false;
        var ground = level.getBlockState(position);
        if (!ground.is(NativeWasteland.STONE.get()) && !ground.is(NativeWasteland.SAND.get())
                && !ground.is(NativeWasteland.FUSED_SAND.get())) return false;
        return placeOriginal(level, random, position);
    }

    /** Validates the complete build volume before writing the layout. */
    public static boolean placeOriginal(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Rejects the whole ruin if its box, 4 blocks each way in x, 8 below to 5 above in y and 6
        // back to 2 forward in z, overlaps a protected volume.
        if (NativeWastelandProtection.protectedVolume(level, new BoundingBox(
                origin.getX() - 4, origin.getY() - 8, origin.getZ() - 6,
                origin.getX() + 4, origin.getY() + 5, origin.getZ() + 2))) return false;
        // Each distinct state string is resolved once and reused; resolving here means an unknown
        // block fails before any block is written.
        Map<String, BlockState> states = new HashMap<>();
        for (Action action : Layout.ACTIONS) {
            var position = origin.offset(action.x, action.y, action.z);
            if (position.getY() < level.getMinY() || position.getY() > level.getMaxY()
                    || !level.ensureCanWrite(position)) return false;
            if (!action.loot) states.computeIfAbsent(action.value, NativeCoraliumRuin::resolveState);
        }
        Set<BlockPos> fences = new LinkedHashSet<>();
        for (Action action : Layout.ACTIONS) {
            var position = origin.offset(action.x, action.y, action.z);
            if (action.loot) {
                // A loot action only takes effect if an earlier action already put a randomizable
                // container at that position; otherwise it is skipped silently.
                if (level.getBlockEntity(position) instanceof RandomizableContainerBlockEntity container) {
                    container.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                            Identifier.parse(action.value)));
                    container.setLootTableSeed(random.nextLong());
                    container.setChanged();
                }
                continue;
            }
            BlockState state = states.get(action.value);
            // UPDATE_CLIENTS alone does not update neighbours, so fences keep their default shape
            // until the pass below.
            level.setBlock(position, state, Block.UPDATE_CLIENTS);
            if (state.getBlock() instanceof FenceBlock) fences.add(position);
        }
        // After every block is in place, each fence is rebuilt from its final neighbours, so
        // connections see the whole structure.
        for (BlockPos position : fences) {
            BlockState state = level.getBlockState(position);
            if (state.getBlock() instanceof FenceBlock) {
                level.setBlock(position, Block.updateFromNeighbourShapes(state, level, position),
                        Block.UPDATE_CLIENTS);
            }
        }
        return true;
    }

    private static BlockState resolveState(String value) {
        // The property bracket is stripped to get the block id, e.g.
        // "minecraft:chest[facing=north]" gives "minecraft:chest".
        String id = value.contains("[") ? value.substring(0, value.indexOf('[')) : value;
        var blockId = Identifier.parse(id);
        if (!BuiltInRegistries.BLOCK.containsKey(blockId))
            throw new IllegalStateException("Unregistered original Abyruin material: " + id);
        BlockState state = BuiltInRegistries.BLOCK.getValue(blockId).defaultBlockState();
        // Only the exact facing suffixes checked here apply; any other property string yields the
        // block's default state.
        if (value.endsWith("[facing=north]")) {
            if (state.getBlock() instanceof ChestBlock) return state.setValue(ChestBlock.FACING, Direction.NORTH);
            if (state.getBlock() instanceof LadderBlock) return state.setValue(LadderBlock.FACING, Direction.NORTH);
        }
        if (value.endsWith("[facing=south]")) return state.setValue(ChestBlock.FACING, Direction.SOUTH);
        return state;
    }
}
