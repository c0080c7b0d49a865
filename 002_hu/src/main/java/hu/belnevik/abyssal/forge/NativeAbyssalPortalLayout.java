/*
 * Turns a JSON description of a portal room, loaded once from the mod's resources, into a flat
 * list of cells, each a coordinate with a material name. orderedWrites walks the ops array in
 * order and expands each op into cells. The returned list keeps the op order and, inside boxes, a
 * fixed y, x, z order. The caller's Random is the only source of variation.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public final class NativeAbyssalPortalLayout {
    public record Cell(int x, int y, int z, String material) {}

    /**
     * Loaded during class initialization. A missing resource fails requireNonNull, and an
     * IOException is rethrown unchecked, so either error appears when the class is first used.
     */
    private static final JsonObject SOURCE = load();

    private static JsonObject load() {
        try (var stream = Objects.requireNonNull(NativeAbyssalPortalLayout.class
                .getResourceAsStream("/META-INF/abyssal-original-aw-portal-room.json"))) {
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static List<Cell> orderedWrites(Random random, boolean generateStairs) {
        var cells = new ArrayList<Cell>();
        for (var element : SOURCE.getAsJsonArray("ops")) {
            var operation = element.getAsJsonObject();
            // Any op that has the requires_stairs key is dropped when stairs are off, whatever the
            // key's value.
            if (operation.has("requires_stairs") && !generateStairs) {
                continue;
            }
            var kind = operation.get("kind").getAsString();
            if (kind.equals("set")) {
                var at = operation.getAsJsonArray("at");
                cells.add(new Cell(at.get(0).getAsInt(), at.get(1).getAsInt(), at.get(2).getAsInt(),
                        operation.get("material").getAsString()));
                continue;
            }
            // A grate is a 3 by 3 frame in the x-y plane at one z. The middle column's lower two
            // cells are cleared to air, and fences fill the other seven positions, leaving an
            // opening two blocks tall.
            if (kind.equals("grates")) {
                var at = operation.getAsJsonArray("at");
                int baseX = at.get(0).getAsInt();
                int baseY = at.get(1).getAsInt();
                int baseZ = at.get(2).getAsInt();
                cells.add(new Cell(baseX + 1, baseY, baseZ, "air"));
                cells.add(new Cell(baseX + 1, baseY + 1, baseZ, "air"));
                for (var point : new int[][]{{0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 2}, {2, 1}, {2, 0}}) {
                    cells.add(new Cell(baseX + point[0], baseY + point[1], baseZ, "fence"));
                }
                continue;
            }
            // Any other kind is read as a box with inclusive min and max corners, so 0,0,0 to
            // 2,2,2 yields 27 cells.
            var box = operation.getAsJsonArray("box");
            int minX = box.get(0).getAsInt();
            int minY = box.get(1).getAsInt();
            int minZ = box.get(2).getAsInt();
            int maxX = box.get(3).getAsInt();
            int maxY = box.get(4).getAsInt();
            int maxZ = box.get(5).getAsInt();
            for (int y = minY; y <= maxY; y++) {
                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        String material;
                        if (kind.equals("random_box")) {
                            // Hollow shell of brick with some cracked bricks, air inside
                            boolean wall = x == minX || x == maxX || y == minY || y == maxY
                                    || z == minZ || z == maxZ;
                            // Interior cells short-circuit to air without calling nextFloat, so
                            // only wall cells consume random values, each with a 0.2 chance of
                            // cracked. In a 3 by 3 by 3 box, 26 draws happen and only the center
                            // is air.
                            material = !wall ? "air" : random.nextFloat() < 0.2F ? "cracked" : "brick";
                        } else {
                            material = operation.get("material").getAsString();
                        }
                        cells.add(new Cell(x, y, z, material));
                    }
                }
            }
        }
        return List.copyOf(cells);
    }

    private NativeAbyssalPortalLayout() {}
}
