/*
 * Loads structure plans from JSON resources on the classpath and expands them into concrete
 * selections. source parses a plan for an allowed name and caches it. select stacks the plan's
 * cells once per tier, tierHeight blocks apart, and gives each post-build entity a random yaw.
 * Selected.bounds then gives the world box covering every cell for a chosen origin.
 */
package hu.belnevik.aoa.deeplands;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Deeplands structure plans loaded from bundled JSON resources and cached per name. */
public final class DeeplandsPlans {
    public record Cell(BlockPos local, String role) { }
    public record Actor(String entity, BlockPos local, float yaw) { }
    public record Selected(String name, boolean replacesBlocks, List<Cell> cells, List<Actor> actors) {
        /**
         * Offsets every cell by the origin and takes the enclosing box. Actors are not included,
         * and orElseThrow fails for a plan with no cells.
         */
        public BoundingBox bounds(BlockPos origin) {
            return BoundingBox.encapsulatingPositions(cells.stream().map(cell -> cell.local().offset(origin)).toList())
                .orElseThrow();
        }
    }

    /**
     * A plan as parsed, before tier expansion. actorIds and actorPositions are parallel lists
     * filled in the same loop.
     */
    private record Source(String name, boolean replaces, List<Cell> cells, int minimumTiers, int maximumTiers,
            int tierHeight, List<String> actorIds, List<BlockPos> actorPositions) { }

    /**
     * Only read and written inside the synchronized source method.
     */
    private static final Map<String, Source> CACHE = new HashMap<>();
    public static final List<String> NAMES = List.of(
        "ArocknidCave", "BoneCircle", "ChargingStation", "DeepLottoShelter", "Deepshroom1",
        "Deepshroom2", "DeepSpire1", "DeepSpire2", "FossilisedRibs1", "FossilisedRibs2",
        "GiantDeepshroom1", "GiantDeepshroom2", "GiantDeepshroom3", "KrorPillars");

    private static synchronized Source source(String name) {
        // Checked before any resource is read, so an unlisted name throws even if a matching JSON
        // exists.
        if (!NAMES.contains(name)) throw new IllegalArgumentException("Unaudited Deeplands structure " + name);
        Source cached = CACHE.get(name);
        if (cached != null) return cached;
        try (InputStream in = DeeplandsPlans.class.getResourceAsStream("/aoa3/deeplands/structure_plans/" + name + ".json")) {
            if (in == null) throw new IllegalStateException("Missing original Deeplands plan " + name);
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<Cell> cells = new ArrayList<>();
            // Each cell is a four-element array [x, y, z, role]. For example, [1, 0, -2, "X"]
            // becomes a Cell at (1, 0, -2) with role "X".
            for (var element : json.getAsJsonArray("cells")) {
                JsonArray array = element.getAsJsonArray();
                cells.add(new Cell(new BlockPos(array.get(0).getAsInt(), array.get(1).getAsInt(), array.get(2).getAsInt()),
                    array.get(3).getAsString()));
            }
            List<String> actorIds = new ArrayList<>();
            List<BlockPos> actorPositions = new ArrayList<>();
            for (var element : json.getAsJsonArray("post_build_entities")) {
                JsonObject actor = element.getAsJsonObject();
                JsonArray offset = actor.getAsJsonArray("offset");
                actorIds.add(actor.get("entity").getAsString());
                actorPositions.add(new BlockPos(offset.get(0).getAsInt(), offset.get(1).getAsInt(), offset.get(2).getAsInt()));
            }
            // Stored only after the whole file parses, so a malformed plan is never cached. Only
            // IOException is wrapped here, and JSON errors propagate as thrown.
            Source source = new Source(name, json.get("replaces_blocks").getAsBoolean(), List.copyOf(cells),
                json.get("tiers_min").getAsInt(), json.get("tiers_max").getAsInt(), json.get("tier_height").getAsInt(),
                List.copyOf(actorIds), List.copyOf(actorPositions));
            CACHE.put(name, source);
            return source;
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot decode original Deeplands plan " + name, exception);
        }
    }

    /** Draws the tier count (only when it can vary), then one yaw per actor. */
    public static Selected select(String name, Random random) {
        Source source = source(name);
        // With tiers_min 2 and tiers_max 4, this draws nextInt(3) and yields 2, 3 or 4 tiers.
        // Equal bounds make no draw, so the yaws then take the first random values.
        int tier = source.minimumTiers() == source.maximumTiers()
            ? source.minimumTiers() : source.minimumTiers() + random.nextInt(source.maximumTiers() - source.minimumTiers() + 1);
        List<Cell> cells = new ArrayList<>();
        for (int level = 0; level < tier; level++) {
            // Tier n lifts each cell by n * tierHeight. With tierHeight 5, the third tier sits 10
            // blocks above the first.
            for (Cell cell : source.cells()) cells.add(new Cell(cell.local().above(level * source.tierHeight()), cell.role()));
        }
        List<Actor> actors = new ArrayList<>();
        for (int i = 0; i < source.actorIds().size(); i++) {
            // Yaw is uniform in [0, 360). Actor positions are taken unchanged and are not shifted
            // per tier.
            actors.add(new Actor(source.actorIds().get(i), source.actorPositions().get(i), random.nextFloat() * 360F));
        }
        return new Selected(name, source.replaces(), List.copyOf(cells), List.copyOf(actors));
    }

    private DeeplandsPlans() { }
}
