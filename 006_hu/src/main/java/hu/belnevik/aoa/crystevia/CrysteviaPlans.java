/*
 * Loads named Crystevia structure plans from bundled JSON resources and caches each parsed plan.
 * select turns a cached plan into a placement. It first walks each support column downward while
 * the caller's predicate reports air, adding one cell per step. It then appends the plan's fixed
 * cells, and it gives each entity a random yaw. NAMES lists every plan name that may be loaded.
 */
package hu.belnevik.aoa.crystevia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Loads original Crystevia structure plans from bundled JSON and expands their support columns. */
public final class CrysteviaPlans {
    /**
     * local is an offset from the placement origin, not a world position.
     */
    public record Cell(BlockPos local, String role) {}
    public record Actor(String entity, BlockPos local, float yaw) {}
    public record Selected(String name, boolean replaces, List<Cell> cells, List<Actor> actors) {
        /**
         * Each cell is offset by pos and the box encloses them all, and an empty cell list throws.
         * For example, cells (0,0,0) and (2,-3,1) at pos (10,64,10) give a box from (10,61,10) to
         * (12,64,11).
         */
        public BoundingBox bounds(BlockPos pos) {
            return BoundingBox.encapsulatingPositions(cells.stream()
                    .map(c -> c.local().offset(pos)).toList()).orElseThrow();
        }
    }
    /**
     * start is the first Y relative to the origin, and the column grows downward from it.
     */
    private record Column(int x, int z, int start, String role) {}
    private record Source(String name, boolean replaces, List<Cell> cells, List<Column> columns,
                          List<String> actorIds, List<BlockPos> actorPositions) {}

    /**
     * This plain HashMap is touched only inside the synchronized source method.
     */
    private static final Map<String, Source> CACHE = new HashMap<>();

    private static synchronized Source source(String name) {
        // Names are checked against NAMES before any lookup, so an unlisted name never reaches the
        // resource path.
        if (!NAMES.contains(name)) throw new IllegalArgumentException("Unknown original Crystevia structure " + name);
        Source existing = CACHE.get(name);
        if (existing != null) return existing;
        try (var resource = CrysteviaPlans.class.getResourceAsStream(
                "/aoa3/crystevia/structure_plans/" + name + ".json")) {
            if (resource == null) throw new IllegalStateException("Original Crystevia shape missing: " + name);
            JsonObject plan = JsonParser.parseReader(new InputStreamReader(resource, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            List<Cell> cells = new ArrayList<>();
            for (JsonElement e : plan.getAsJsonArray("ordered_cells")) {
                JsonArray a = e.getAsJsonArray();
                cells.add(new Cell(new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()),
                        a.get(3).getAsString()));
            }
            List<Column> columns = new ArrayList<>();
            for (JsonElement e : plan.getAsJsonArray("pre_build_air_support_columns")) {
                JsonObject o = e.getAsJsonObject();
                // Only one footing program is accepted: repeat while the block is AIR, moving one
                // block down each step. Any other program fails the whole load.
                if (!o.get("while").getAsString().equals("AIR") || o.get("step").getAsInt() != -1)
                    throw new IllegalStateException("Unsupported original footing program");
                columns.add(new Column(o.get("x").getAsInt(), o.get("z").getAsInt(),
                        o.get("initial_relative_y").getAsInt(), o.get("role").getAsString()));
            }
            List<String> actorIds = new ArrayList<>();
            List<BlockPos> actorPositions = new ArrayList<>();
            for (JsonElement e : plan.getAsJsonArray("post_build_entities")) {
                JsonObject o = e.getAsJsonObject();
                JsonArray offset = o.getAsJsonArray("offset");
                actorIds.add(o.get("entity").getAsString());
                actorPositions.add(new BlockPos(offset.get(0).getAsInt(),
                        offset.get(1).getAsInt(), offset.get(2).getAsInt()));
            }
            // Every list is copied into an immutable list, so callers cannot change the cached
            // Source they share.
            Source parsed = new Source(name, plan.get("replaces_blocks").getAsBoolean(),
                    List.copyOf(cells), List.copyOf(columns), List.copyOf(actorIds), List.copyOf(actorPositions));
            CACHE.put(name, parsed);
            return parsed;
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read original Crystevia shape " + name, exception);
        }
    }

    /**
     * floor is an absolute Y value, while column offsets are relative to pos. Support cells come
     * first in the result, ahead of the plan's fixed cells.
     */
    public static Selected select(String name, Random random, BlockPos pos, int floor,
                                  Predicate<BlockPos> air) {
        Source source = source(name);
        List<Cell> cells = new ArrayList<>();
        for (Column column : source.columns()) {
            int y = column.start();
            while (air.test(pos.offset(column.x(), y, column.z()))) {
                // The floor check runs only while air continues. Take pos.y = 40, start -1 and
                // floor 38. Y values 39 and 38 are added, and air still present at 37 throws. A
                // solid block at 37 ends the column with no error.
                if (pos.getY() + y < floor)
                    throw new IllegalStateException("Original Crystevia support found no genuine floor; reject whole plan, never truncate");
                cells.add(new Cell(new BlockPos(column.x(), y, column.z()), column.role()));
                y--;
            }
        }
        cells.addAll(source.cells());
        List<Actor> actors = new ArrayList<>();
        // IDs and positions are paired by index, and nextFloat() × 360 gives a yaw in the range
        // [0, 360).
        for (int i = 0; i < source.actorIds().size(); i++) actors.add(
                new Actor(source.actorIds().get(i), source.actorPositions().get(i), random.nextFloat() * 360));
        return new Selected(name, source.replaces(), List.copyOf(cells), List.copyOf(actors));
    }

    public static final List<String> COLORS = List.of("Blue", "Green", "Purple", "Red", "White", "Yellow");
    public static final List<String> NAMES;
    static {
        List<String> names = new ArrayList<>();
        for (String color : COLORS) {
            for (int i = 1; i <= 6; i++) names.add(color + "CrystalChunk" + i);
            names.add(color + "CrystalTransferHut");
        }
        names.addAll(List.of("CrystalExtensionStation", "CrystalLottoOverlook",
                "CrystalTradingPost", "PowerStation"));
        NAMES = List.copyOf(names);
    }
    private CrysteviaPlans() {}
}
