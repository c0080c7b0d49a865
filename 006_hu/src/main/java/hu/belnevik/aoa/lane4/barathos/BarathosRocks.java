/*
 * Places prebuilt rock shapes on Barathos chunks after ores, reading each shape from a bundled
 * JSON layout of block positions. install loads four small and eight large layouts once and sets
 * the admission gate; until then decorate does nothing and returns false. Each chunk tries one
 * small rock, and one chunk in fifteen also tries a large one. An attempt picks an anchor and
 * requires the topmost block at the layout's sample column to be ground or stone. It then offsets
 * every cell and requires all of them to be writable, and only then offers the complete Selection
 * to the gate, which alone decides whether it is kept.
 */
package hu.belnevik.aoa.lane4.barathos;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.aoa.lane4.LaneFreshPopulation;
import hu.belnevik.aoa.lane4.LaneOreDecoration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.RegistryObject;

/**
 * Ambient Barathos rocks placed from bundled JSON layouts.
 */
public final class BarathosRocks implements LaneOreDecoration.AfterOres {
    /** Resource directory of the rock layouts. */
    private static final String DIRECTORY =
            "/aoa3/lane4/barathos/authored-ambient-layouts/";

    /** Ground block a rock may stand on. */
    private final RegistryObject<Block> ground;

    /** Stone block a rock may stand on. */
    private final RegistryObject<Block> stone;

    /** Decides whether a rock selection is kept; null until installed. */
    private volatile AuthorityPlacement admission;

    /** Small rock layouts. */
    private List<Layout> small;

    /** Large rock layouts. */
    private List<Layout> large;

    /** One exact state write. */
    public record Cell(BlockPos position, BlockState state) {}

    /** Complete rock retained or refused as a whole. */
    public record Selection(String name, BlockPos origin, BoundingBox bounds,
            List<Cell> cells) {
        /** Copies cells. */
        public Selection {
            // List.copyOf makes an unmodifiable copy, so later edits to the caller's list cannot
            // change the selection, and a null cell is rejected at once.
            cells = List.copyOf(cells);
        }
    }

    /** Admits or refuses a complete rock selection. */
    @FunctionalInterface
    public interface AuthorityPlacement {
        /** Returns whether the selection is kept. */
        boolean retain(WorldGenRegion region, Selection selection);
    }

    /** Decoded exact layout. */
    private record Layout(String name, int sampleX, int sampleZ, int yBias,
            List<Cell> cells) {
        /** Copies cells. */
        Layout {
            // This copy makes a loaded layout immutable and shareable across every chunk that uses
            // it.
            cells = List.copyOf(cells);
        }
    }

    /** Constructs rocks over already-registered terrain blocks. */
    BarathosRocks(RegistryObject<Block> ground, RegistryObject<Block> stone) {
        this.ground = ground;
        this.stone = stone;
    }

    /** Loads the layouts and sets the admission; allowed only once. */
    public synchronized void install(AuthorityPlacement admission) {
        // The lists are loaded before the admission is set, so a failure while loading leaves
        // admission null and decorate stays inactive.
        if (this.admission != null)
            throw new IllegalStateException("Duplicate Barathos rock admission");
        // Each layout has a sample offset, the column where support is checked, and a y bias.
        // Small rocks sit on top of the surface, while large rocks start one block lower, level
        // with the surface block.
        small = List.of(layout("smallbaronrock1", 3, 2, 0),
                layout("smallbaronrock2", 1, 3, 0),
                layout("smallbaronrock3", 2, 1, 0),
                layout("smallbaronrock4", 1, 1, 0));
        large = List.of(layout("baronrock1", 4, 5, -1),
                layout("baronrock2", 5, 5, -1),
                layout("baronrock3", 4, 4, -1),
                layout("baronrock4", 5, 5, -1),
                layout("baronrock5", 5, 5, -1),
                layout("baronrock6", 7, 4, -1),
                layout("baronrock7", 4, 4, -1),
                layout("baronrock8", 4, 5, -1));
        // admission is volatile and written last, so any thread that reads a non-null admission in
        // decorate also sees the small and large lists.
        this.admission = Objects.requireNonNull(admission);
    }

    /** Decodes a layout's block placements into one immutable value. */
    private static Layout layout(String name, int sampleX, int sampleZ,
            int yBias) {
        // For example, baronrock1 resolves to DIRECTORY + "baronrock1.json" on the classpath.
        String path = DIRECTORY + name + ".json";
        InputStream input = BarathosRocks.class.getResourceAsStream(path);
        // getResourceAsStream returns null for an absent resource, so a missing layout fails
        // install instead of giving an empty rock.
        if (input == null)
            throw new IllegalStateException("Missing original Barathos ambient layout "
                    + name);
        // try-with-resources closes the reader, and with it the underlying stream, on both success
        // and failure.
        try (InputStreamReader reader =
                     new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            List<Cell> cells = new ArrayList<>();
            // Each placement row is [x, y, z, block id], with the position relative to the layout
            // origin.
            for (JsonElement entry : object.getAsJsonArray("placements")) {
                JsonArray row = entry.getAsJsonArray();
                Identifier id = Identifier.parse(row.get(3).getAsString());
                // An unknown id fails the load rather than letting the lookup fall back to the
                // block registry's default block.
                if (!BuiltInRegistries.BLOCK.containsKey(id))
                    throw new IllegalStateException("Original ambient layout dependency missing "
                            + id);
                // Only the block's default state is used, so every cell of a given block looks the
                // same.
                cells.add(new Cell(new BlockPos(row.get(0).getAsInt(),
                        row.get(1).getAsInt(), row.get(2).getAsInt()),
                        BuiltInRegistries.BLOCK.getValue(id).defaultBlockState()));
            }
            // Empty layouts are refused here, which is what lets choose call orElseThrow on the
            // bounds safely.
            if (cells.isEmpty())
                throw new IllegalStateException("Empty original Barathos ambient layout " + name);
            return new Layout(name, sampleX, sampleZ, yBias, cells);
        } catch (IOException exception) {
            // The read failure is rethrown unchecked, so install fails at once.
            throw new IllegalStateException("Could not read " + name, exception);
        }
    }

    /** Tries one small rock per chunk and, rarely, one large rock. */
    @Override public boolean decorate(WorldGenRegion region, int chunkX,
            int chunkZ, Random random) {
        // The volatile field is read once, so the whole call works with a single gate.
        AuthorityPlacement gate = admission;
        if (gate == null) return false;
        // chunkX << 4 is the chunk's lowest block x; the +1 shifts it, so chunk 2 gives 33, and
        // anchors then range over 33 to 48.
        int originX = (chunkX << 4) + 1;
        int originZ = (chunkZ << 4) + 1;
        // The bounds 4 and 8 must match the sizes of the small and large lists built in install.
        // Random values are drawn in a fixed order, so the same Random sequence yields the same
        // rocks.
        boolean changed = choose(gate, region, small.get(random.nextInt(4)),
                originX, originZ, random);
        // The large rock is tried with chance 1 in 15. |= makes the result true if either rock was
        // kept.
        if (random.nextInt(15) == 0)
            changed |= choose(gate, region, large.get(random.nextInt(8)),
                    originX, originZ, random);
        return changed;
    }

    /** Samples an anchor, finds the surface there, then admits the rock whole. */
    private boolean choose(AuthorityPlacement gate, WorldGenRegion region,
            Layout layout, int originX, int originZ, Random random) {
        // With the +1 origin shift, anchors can reach one block into the next chunk, and layout
        // cells extend further still; the writable checks below cover this.
        int x = originX + random.nextInt(16);
        int z = originZ + random.nextInt(16);
        // y is a placeholder here; only x and z are used until atY and the origin set a real
        // height.
        BlockPos sample = new BlockPos(x + layout.sampleX(), 0,
                z + layout.sampleZ());
        // The sample column is checked first, so the heightmap and block reads stay inside the
        // writable region.
        if (!LaneFreshPopulation.writable(region, sample)) return false;
        // WORLD_SURFACE_WG gives the first free y above the highest block, so top - 1 is the
        // topmost block itself.
        int top = region.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
                sample.getX(), sample.getZ());
        BlockState underlying = region.getBlockState(sample.atY(top - 1));
        if (!underlying.is(ground.get()) && !underlying.is(stone.get()))
            return false;
        // The origin uses the anchor column, not the sample column. For example, x = 10, top = 64
        // and yBias = -1 give an origin of (10, 63, z).
        BlockPos origin = new BlockPos(x, top + layout.yBias(), z);
        ArrayList<Cell> cells = new ArrayList<>(layout.cells().size());
        // A single unwritable cell rejects the whole rock, so a rock is never offered in part.
        for (Cell source : layout.cells()) {
            BlockPos position = origin.offset(source.position());
            if (!LaneFreshPopulation.writable(region, position))
                return false;
            cells.add(new Cell(position, source.state()));
        }
        BoundingBox bounds = BoundingBox.encapsulatingPositions(cells.stream()
                .map(Cell::position).toList()).orElseThrow();
        // No block is written here; the result is whatever the gate decides for the complete
        // selection.
        return gate.retain(region, new Selection(layout.name(), origin, bounds,
                cells));
    }
}
