/*
 * Counts the buildings, and the roles they fill, in a generated jigsaw layout. Each piece's
 * template location is matched to a catalog entry, and the catalog is loaded once from a JSON
 * classpath resource when the class initialises. count walks every piece and flattens list
 * elements recursively through locations into template identifiers. It then looks each one up and
 * sums the multiplicities, and collects anything it cannot map as unknown. The resulting Count
 * decides whether the layout is acceptable.
 */
package hu.belnevik.hexxit26.worldgen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.EmptyPoolElement;
import net.minecraft.world.level.levelgen.structure.pools.FeaturePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.ListPoolElement;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public final class SettlementBuildings {
    /**
     * Catalog value: how many buildings one occurrence of a template contributes, from zero to
     * three, and the role those buildings are counted under.
     */
    public record Entry(int buildings, String role) {}
    public record Count(int buildings, Map<String, Integer> roles, Map<String, Integer> templates, List<String> unknown) {
        public boolean acceptable() {
            // Requires 12 to 20 buildings inclusive, at least three roles with positive totals, at
            // least one residence building and no unknown entries; for example 14 buildings over
            // three roles including residence passes, but the same mix plus one unknown entry
            // fails.
            return buildings >= 12 && buildings <= 20 && roles.size() >= 3 && roles.getOrDefault("residence", 0) > 0 && unknown.isEmpty();
        }
    }

    /**
     * Loaded during class initialisation, so a missing or malformed resource makes the first use
     * of the class fail rather than yielding an empty catalog.
     */
    private static final Map<String, Entry> CATALOG = load();

    private static Map<String, Entry> load() {
        try (var stream = SettlementBuildings.class.getResourceAsStream("/META-INF/hexxit26-settlement-buildings.json");
             var reader = new InputStreamReader(Objects.requireNonNull(stream), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            var values = new LinkedHashMap<String, Entry>();
            for (var item : root.entrySet()) {
                JsonObject value = item.getValue().getAsJsonObject();
                int buildings = value.get("buildings").getAsInt();
                // A zero multiplicity lets a template be recognised, so it is not reported as
                // unknown, without adding buildings or a role count.
                if (buildings < 0 || buildings > 3) throw new IllegalStateException("Invalid building multiplicity");
                values.put(item.getKey(), new Entry(buildings, value.get("role").getAsString()));
            }
            // Keys must match Identifier.toString output, namespace:path, because count looks
            // templates up by that text.
            return Map.copyOf(values);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Duplicates count every time: a template occurring three times with multiplicity 2 adds 6
     * buildings and is recorded with 3 in templates.
     */
    public static Count count(List<StructurePiece> pieces) {
        var roles = new TreeMap<String, Integer>();
        var templates = new TreeMap<String, Integer>();
        var unknown = new ArrayList<String>();
        int buildings = 0;

        for (StructurePiece piece : pieces) {
            if (piece instanceof PoolElementStructurePiece poolPiece) {
                List<String> locations = new ArrayList<>();
                // A fresh list per piece because one piece can expand into several locations
                // through list elements; unresolvable elements go straight into the shared unknown
                // list.
                locations(poolPiece.getElement(), locations, unknown);
                for (String location : locations) {
                    Entry entry = CATALOG.get(location);
                    if (entry == null) {
                        unknown.add(location);
                        continue;
                    }
                    templates.merge(location, 1, Integer::sum);
                    buildings += entry.buildings();
                    // Zero-multiplicity templates appear in templates but never create a role key,
                    // so they cannot help reach the three-role minimum.
                    if (entry.buildings() > 0) roles.merge(entry.role(), entry.buildings(), Integer::sum);
                }
            } else {
                // Any piece that is not a pool-element piece is reported by class name, which
                // alone makes the result unacceptable.
                unknown.add(piece.getClass().getName());
            }
        }
        return new Count(buildings, Map.copyOf(roles), Map.copyOf(templates), List.copyOf(unknown));
    }

    private static void locations(StructurePoolElement element, List<String> found, List<String> unknown) {
        if (element instanceof SinglePoolElement single) {
            Identifier location = single.getTemplateLocation();
            // A single element without a template location cannot be looked up in the catalog, so
            // it is flagged.
            if (location == null) unknown.add("inline-template");
            else found.add(location.toString());
        } else if (element instanceof ListPoolElement list) {
            for (StructurePoolElement child : list.getElements()) locations(child, found, unknown);
        } else if (!(element instanceof EmptyPoolElement) && !(element instanceof FeaturePoolElement)) {
            unknown.add(element.getClass().getName());
        }
    }

    private SettlementBuildings() {}
}
