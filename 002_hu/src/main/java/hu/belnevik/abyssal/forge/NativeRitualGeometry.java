/*
 * Loads a fixed ritual layout of pedestal and clearance offsets once, then checks and builds that
 * layout around an altar origin. assemble first applies the dimension rule in assemblableBase. It
 * then runs the private valid check, with the origin's own block as the block every pedestal must
 * hold, and only then writes the altar and pedestals. The public valid instead expects pedestal
 * blocks already in place, so it checks a structure that assemble has built.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeRitualGeometry {
    public static final List<BlockPos> PEDESTALS;
    public static final List<BlockPos> CLEARANCE;

    static {
        // The ritual layout ships as a classpath resource of relative offsets.
        try (InputStream input = NativeRitualGeometry.class
                .getResourceAsStream("/META-INF/abyssal-original-ritual-geometry.json")) {
            // A missing resource makes requireNonNull throw, which is not an IOException but still
            // fails class initialisation.
            JsonObject data = JsonParser.parseReader(new InputStreamReader(
                    Objects.requireNonNull(input), StandardCharsets.UTF_8)).getAsJsonObject();
            PEDESTALS = positions(data.getAsJsonArray("pedestals"));
            CLEARANCE = positions(data.getAsJsonArray("clearance"));
        } catch (IOException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private static List<BlockPos> positions(JsonArray array) {
        List<BlockPos> result = new ArrayList<>();
        for (JsonElement element : array) {
            JsonArray values = element.getAsJsonArray();
            // Each entry must be an array of at least three integers read as x, y, z; a shorter or
            // non-array entry throws.
            result.add(new BlockPos(values.get(0).getAsInt(), values.get(1).getAsInt(),
                    values.get(2).getAsInt()));
        }
        return List.copyOf(result);
    }

    public static boolean valid(ServerLevel level, BlockPos origin) {
        return valid(level, origin, NativeAbyssalPort.PEDESTAL.get().defaultBlockState());
    }

    private static boolean valid(ServerLevel level, BlockPos origin, BlockState replaced) {
        ChunkPos originChunk = new ChunkPos(origin.getX() >> 4, origin.getZ() >> 4);
        for (BlockPos relative : PEDESTALS) {
            BlockPos pedestal = origin.offset(relative);
            ChunkPos pedestalChunk = new ChunkPos(pedestal.getX() >> 4, pedestal.getZ() >> 4);
            // Every pedestal must lie in the origin's chunk, found by flooring with the shift. For
            // example, origin x 17 is chunk 1, so offset -2 gives x 15 in chunk 0 and fails.
            // Loaded chunks are checked before any block is read.
            if (!pedestalChunk.equals(originChunk) || !level.hasChunkAt(pedestal)
                    || !level.getBlockState(pedestal).equals(replaced)) {
                return false;
            }
        }
        for (BlockPos relative : CLEARANCE) {
            BlockPos cleared = origin.offset(relative);
            // Clearance positions may be in any chunk, but each must be loaded and free of a
            // full-cube collision shape.
            if (!level.hasChunkAt(cleared) || level.getBlockState(cleared)
                    .isCollisionShapeFullBlock(level, cleared)) {
                return false;
            }
        }
        return true;
    }

    public static boolean assemble(ServerLevel level, BlockPos origin) {
        return assemble(level, origin, 0);
    }

    public static boolean assemblableBase(Level level, BlockPos origin, int topTier) {
        BlockState base = level.getBlockState(origin);
        // In the overworld cobblestone suffices at any tier; elsewhere only
        // NativeWasteland.DIMENSION qualifies, and only with topTier at least 1 and its own
        // cobble.
        if (level.dimension().equals(Level.OVERWORLD)) {
            return base.is(Blocks.COBBLESTONE);
        }
        return level.dimension().equals(NativeWasteland.DIMENSION)
                && topTier >= 1
                && base.is(NativeWasteland.COBBLE.get());
    }

    public static boolean assemble(ServerLevel level, BlockPos origin, int topTier) {
        if (!assemblableBase(level, origin, topTier)) {
            return false;
        }
        // The base's own state becomes the required pedestal block, so pedestals must match it
        // exactly.
        BlockState replaced = level.getBlockState(origin);
        if (!valid(level, origin, replaced)) {
            return false;
        }
        // Nothing is written until both checks pass; UPDATE_ALL notifies neighbours and sends the
        // change to clients.
        level.setBlock(origin, NativeAbyssalPort.ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        BlockState pedestal = NativeAbyssalPort.PEDESTAL.get().defaultBlockState();
        for (BlockPos relative : PEDESTALS) {
            level.setBlock(origin.offset(relative), pedestal, Block.UPDATE_ALL);
        }
        return true;
    }

    private NativeRitualGeometry() {}
}
