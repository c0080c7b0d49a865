/*
 * Loads one structure's cell table from JSON and plans, without changing the world, which state
 * goes at each position around a centre. select applies the base cells and then one of three tiny
 * variants; each cell tests its rule against the state already planned at that position, or else
 * the world snapshot supplied by source, and when allowed takes the state its role maps to. The
 * plan comes back as an unmodifiable map in placement order.
 */
package hu.belnevik.aoa.lane3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Places the cells of one structure geometry table according to per-cell rules. */
public final class Lane3StructureGeometry {
    /**
     * Condition on the current state: AIR needs air, WATER needs water, NON_OPAQUE needs a state
     * that does not render solid, and REPLACE always passes.
     */
    private enum Rule {
        AIR,
        REPLACE,
        WATER,
        NON_OPAQUE
    }

    /**
     * Offset from the centre, the role name resolved by select's roles function, and the placement
     * rule.
     */
    private record Cell(int x, int y, int z, String role, Rule rule) {
        BlockPos at(BlockPos center) {
            return center.offset(x, y, z);
        }
    }

    private final String name;
    private final List<Cell> cells;
    /**
     * Either empty or exactly three lists, as load enforces.
     */
    private final List<List<Cell>> tinyVariants;

    private Lane3StructureGeometry(String name, List<Cell> cells,
        List<List<Cell>> tinyVariants) {
        this.name = name;
        this.cells = List.copyOf(cells);
        this.tinyVariants = List.copyOf(tinyVariants);
    }

    public static Lane3StructureGeometry load(JsonObject object) {
        String name = object.get("name").getAsString();
        List<Cell> cells = readCells(object.getAsJsonArray("cells"));
        List<List<Cell>> variants = new ArrayList<>();
        if (object.has("tiny_variants")) {
            for (JsonElement element : object.getAsJsonArray("tiny_variants")) {
                variants.add(readCells(element.getAsJsonArray()));
            }
        }
        // && binds tighter than ||: rejects a variant count other than 0 or 3, and rejects a table
        // with neither cells nor variants; no base cells with three variants is accepted.
        if (!variants.isEmpty() && variants.size() != 3
            || cells.isEmpty() && variants.isEmpty()) {
            throw new IllegalArgumentException("Invalid structure geometry " + name);
        }
        return new Lane3StructureGeometry(name, cells, variants);
    }

    private static List<Cell> readCells(JsonArray table) {
        List<Cell> cells = new ArrayList<>(table.size());
        for (JsonElement element : table) {
            JsonArray cell = element.getAsJsonArray();
            // Each cell is [x, y, z, role, rule], and the rule string must match an enum name
            // exactly or valueOf throws.
            cells.add(new Cell(cell.get(0).getAsInt(), cell.get(1).getAsInt(),
                cell.get(2).getAsInt(), cell.get(3).getAsString(),
                Rule.valueOf(cell.get(4).getAsString())));
        }
        return List.copyOf(cells);
    }

    public Map<BlockPos, BlockState> select(BlockPos center, Random random,
        Function<BlockPos, BlockState> source, Function<String, BlockState> roles) {
        LinkedHashMap<BlockPos, BlockState> result = new LinkedHashMap<>();
        add(result, cells, center, source, roles);
        if (!tinyVariants.isEmpty()) {
            // Index 2 has probability 1/3, and 1 and 0 get 1/3 each through the coin flip;
            // nextBoolean is drawn only when index 2 was not picked.
            int selected = random.nextInt(3) == 0 ? 2 : random.nextBoolean() ? 1 : 0;
            add(result, tinyVariants.get(selected), center, source, roles);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * The map parameter is the plan being built, and originalWorld supplies states for positions
     * it does not yet hold.
     */
    private void add(Map<BlockPos, BlockState> plan, List<Cell> cells,
        BlockPos center, Function<BlockPos, BlockState> originalWorld,
        Function<String, BlockState> roles) {
        for (Cell cell : cells) {
            BlockPos position = cell.at(center);
            // Earlier cells take precedence as inputs: a later cell at the same position is tested
            // against the planned state, so an AIR cell after a REPLACE there passes only if that
            // role's state is air.
            BlockState existing = plan.get(position);
            if (existing == null) {
                // A position the snapshot returns null for aborts selection with a
                // NullPointerException naming the geometry and position.
                existing = Objects.requireNonNull(originalWorld.apply(position),
                    "Outside approved snapshot for " + name + " " + position);
            }
            boolean allowed = switch (cell.rule()) {
                case AIR -> existing.isAir();
                case REPLACE -> true;
                case WATER -> existing.is(Blocks.WATER);
                case NON_OPAQUE -> !existing.isSolidRender();
            };
            if (allowed) {
                // A role the roles function returns null for aborts selection rather than leaving
                // a gap.
                plan.put(position, Objects.requireNonNull(roles.apply(cell.role()),
                    "Missing exact source block/property role " + cell.role()));
            }
        }
    }
}
