/*
 * Loads ten JSON piece files from the classpath into one ordered map of absolute block cells, then
 * indexes those cells by packed chunk position. Loading checks an aggregate SHA-256 witness, an
 * exact cell count, the bounding box and a 64-chunk footprint, and it keeps nothing unless every
 * check passes. A single bind call must then supply a block state for every source role and an
 * entity type for every spawner cell. Until bind succeeds, state, spawner and rasterize throw.
 * During chunk generation, rasterize writes one chunk's cells, attaches spawner block entities and
 * marks fluids and iron bars for post-processing.
 */
package hu.belnevik.aoa.ancientcavern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Immutable original AoA 3 Ancient Cavern assembly. */
public final class AncientCavernLayout {
    /**
     * Expected hex digest of the aggregate that load builds from each piece's file name and
     * per-file hash, so editing, renaming or reordering any piece changes it.
     */
    public static final String LAYOUT_SHA256 = "7e09ae998a06918bc33a5157aba98044a1e8e665930f36b7eebeb95e69ad2134";
    public static final BlockPos ARRIVAL = new BlockPos(0, 18, 0);
    /**
     * Both corners are inclusive. Block x and z from -75 to 103 give chunk indices -5 to 6, which
     * is 144 possible chunk columns, of which load requires exactly 64 to hold cells.
     */
    public static final BoundingBox BOUNDS = new BoundingBox(-75, 15, -75, 103, 40, 103);

    /**
     * Pieces are read and hashed in this order, so both the aggregate digest and the iteration
     * order of cells() depend on it.
     */
    private static final List<String> PIECES = List.of(
            "AncientCavernRoom1", "AncientCavernRoom2", "AncientCavernRoom3", "AncientCavernRoom4",
            "AncientCavernRoom5", "AncientCavernRoom6", "AncientCavernConiferonRoom",
            "AncientCavernHoronRoom", "AncientCavernGoldorthRoom", "AncientCavernPenumbraRoom");
    /**
     * facing is "NORTH" or null, because load accepts no other state tail. sourceRole is the
     * piece's source_binding string, for example "Blocks:LAVA".
     */
    public record Cell(BlockPos position, String sourceRole, String facing) {}

    /** Separates original geometry semantics from the final installation-specific species/material bindings. */
    public record Bindings(
            Map<String, BlockState> sourceRoles,
            Map<String, EntityType<?>> genuineSpawnerSpecies,
            Function<net.minecraft.core.Direction, BlockState> portalOrientation) {
        /**
         * Map.copyOf snapshots the caller's maps and rejects null keys or values, so later changes
         * to the argument maps cannot alter a binding.
         */
        public Bindings {
            sourceRoles = Map.copyOf(sourceRoles);
            genuineSpawnerSpecies = Map.copyOf(genuineSpawnerSpecies);
            java.util.Objects.requireNonNull(portalOrientation);
        }
    }

    /**
     * Assigned only at the end of a successful load. Readers call load first, so they never see a
     * partly built map.
     */
    private static Map<BlockPos, Cell> all;
    private static Map<Long, List<Cell>> chunks;
    /**
     * Stays null until bind has checked the whole binding, which keeps every state lookup failing
     * until then.
     */
    private static Bindings bindings;

    /**
     * Accepts a binding only once. The palette must equal AncientCavernPalette.resolve() exactly,
     * so a missing role, an extra role or a different state rejects it. bindings is assigned last,
     * so if any check throws, the class stays unbound and bind can be called again.
     */
    public static synchronized void bind(Bindings binding) {
        if (bindings != null) {
            throw new IllegalStateException("Duplicate Ancient Cavern geometry binding");
        }
        load();
        if (!AncientCavernPalette.resolve().equals(binding.sourceRoles())) {
            throw new IllegalArgumentException("Original Ancient Cavern requires the explicitly reviewed palette");
        }
        // Fail every spawner binding before mutable commit state is created.
        for (Cell cell : all.values()) {
            if (isSpawner(cell)) {
                String species = species(cell);
                EntityType<?> entity = Objects.requireNonNull(
                        binding.genuineSpawnerSpecies().get(species), "Missing genuine Ancient Cavern species " + species);
                // A role "BlockRegister:FOO_SPAWNER" yields species "foo", so the bound entity
                // type must be registered under aoa3:foo.
                if (!BuiltInRegistries.ENTITY_TYPE.getKey(entity).equals(
                        Identifier.parse("aoa3:" + species))) {
                    throw new IllegalStateException("Fake Ancient Cavern spawner dependency");
                }
            }
        }
        bindings = binding;
    }

    private static synchronized void load() {
        // The method is synchronized, so concurrent first callers load only once and later callers
        // return here.
        if (all != null) return;
        try {
            MessageDigest aggregate = MessageDigest.getInstance("SHA-256");
            LinkedHashMap<BlockPos, Cell> cells = new LinkedHashMap<>();
            for (String piece : PIECES) {
                try (InputStream in = AncientCavernLayout.class.getResourceAsStream(
                        "/aoa3/ancient_cavern/pieces/" + piece + ".json")) {
                    if (in == null) throw new IllegalStateException("Missing original Ancient Cavern piece " + piece);
                    byte[] bytes = in.readAllBytes();
                    // Each piece adds the line "<piece>.json:<hex SHA-256 of its bytes>" and a
                    // newline to the aggregate, tying the witness to both file names and contents.
                    aggregate.update((piece + ".json:" + HexFormat.of().formatHex(
                            MessageDigest.getInstance("SHA-256").digest(bytes)) + "\n").getBytes(StandardCharsets.UTF_8));
                    // Each entry in ordered_absolute_cells is [x, y, z, key], and key selects an
                    // object in the bindings table that holds state_tail and source_binding.
                    JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject table = root.getAsJsonObject("bindings");
                    for (JsonElement e : root.getAsJsonArray("ordered_absolute_cells")) {
                        JsonArray a = e.getAsJsonArray();
                        BlockPos pos = new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
                        JsonObject b = table.getAsJsonObject(a.get(3).getAsString());
                        String tail = b.get("state_tail").getAsString();
                        // Only an empty tail or the one north-facing tail is understood. Any other
                        // tail aborts the load rather than being dropped silently.
                        String facing = tail.isEmpty() ? null
                                : tail.equals(".withProperty(BlockHorizontal.FACING, EnumFacing.NORTH)") ? "NORTH" : null;
                        if (!tail.isEmpty() && facing == null) {
                            throw new IllegalStateException("Unconverted original state " + tail);
                        }
                        // put returns the previous cell when two pieces claim the same position,
                        // and that aborts the load.
                        if (cells.put(pos, new Cell(pos, b.get("source_binding").getAsString(), facing)) != null) {
                            throw new IllegalStateException("Original map unexpectedly overlaps");
                        }
                    }
                }
            }
            // The digest and the exact count of 25,978 cells must both match before any derived
            // index is built.
            if (!HexFormat.of().formatHex(aggregate.digest()).equals(LAYOUT_SHA256) || cells.size() != 25_978) {
                throw new IllegalStateException("Original Ancient Cavern layout/source changed");
            }
            LinkedHashMap<Long, List<Cell>> byChunk = new LinkedHashMap<>();
            for (Cell cell : cells.values()) {
                if (!BOUNDS.isInside(cell.position())) {
                    throw new IllegalStateException("Original map bounds changed");
                }
                // The arithmetic shift floors negative coordinates, so block x = -75 falls in
                // chunk -5 and x = 103 in chunk 6.
                byChunk.computeIfAbsent(new ChunkPos(cell.position().getX() >> 4, cell.position().getZ() >> 4)
                        .pack(), ignored -> new ArrayList<>()).add(cell);
            }
            if (byChunk.size() != 64) {
                throw new IllegalStateException("Original chunk footprint changed");
            }
            // The per-chunk lists are frozen. Map.copyOf drops insertion order, but all keeps
            // piece order because it wraps the LinkedHashMap.
            byChunk.replaceAll((ignored, cellList) -> List.copyOf(cellList));
            chunks = Map.copyOf(byChunk);
            all = Collections.unmodifiableMap(cells);
        } catch (IOException | NoSuchAlgorithmException exception) {
            // Read and digest failures become unchecked, so every public accessor fails the same
            // way a bad layout does.
            throw new IllegalStateException(exception);
        }
    }

    public static Map<BlockPos, Cell> cells() { load(); return all; }
    /**
     * Takes chunk coordinates, not block coordinates. A chunk with no authored cells gets an empty
     * list.
     */
    public static List<Cell> chunk(int x, int z) { load(); return chunks.getOrDefault(new ChunkPos(x, z).pack(), List.of()); }
    private static boolean isSpawner(Cell cell) { return cell.sourceRole().endsWith("_SPAWNER"); }

    /** Lowercase species name taken from the source role's spawner label. */
    private static String species(Cell cell) {
        // Takes the text between the first ':' and the "_SPAWNER" suffix, so
        // "BlockRegister:FOO_SPAWNER" becomes "foo". This relies on isSpawner having already
        // confirmed the suffix.
        return cell.sourceRole().substring(
                cell.sourceRole().indexOf(':') + 1, cell.sourceRole().length() - "_SPAWNER".length()).toLowerCase(Locale.ROOT);
    }

    /**
     * Needs only the loaded layout, not a binding.
     */
    public static boolean isSourceSpawner(BlockPos position) {
        load();
        Cell cell = all.get(position);
        return cell != null && isSpawner(cell);
    }

    /**
     * Throws if bind has not succeeded. The inner lookup cannot miss for a spawner cell, because
     * bind already required every species.
     */
    public static EntityType<?> spawner(Cell cell) {
        return Objects.requireNonNull(Objects.requireNonNull(bindings, "Unbound original Ancient Cavern")
                .genuineSpawnerSpecies().get(species(cell)));
    }

    /**
     * Spawner cells always become the plain spawner block, whatever the palette holds. The portal
     * role is built from its facing through the bound function and must be the block registered as
     * aoa3:ancient_cavern_portal. Every other role is looked up in the palette, and an unknown
     * role throws.
     */
    private static BlockState rawState(Cell cell) {
        Bindings binding = Objects.requireNonNull(bindings, "Unbound original Ancient Cavern");
        if (isSpawner(cell)) return Blocks.SPAWNER.defaultBlockState();
        if (cell.sourceRole().equals("BlockRegister:ANCIENT_CAVERN_PORTAL")) {
            BlockState portal = binding.portalOrientation().apply(Direction.valueOf(cell.facing()));
            if (!BuiltInRegistries.BLOCK.getKey(portal.getBlock()).equals(
                    Identifier.parse("aoa3:ancient_cavern_portal"))) {
                throw new IllegalStateException("Missing genuine Ancient Cavern exit portal");
            }
            return portal;
        }
        return Objects.requireNonNull(binding.sourceRoles().get(cell.sourceRole()));
    }

    /**
     * Iron bars get their four side connections from the raw states of the neighbouring cells. A
     * position outside the layout counts as air. Sturdiness is judged with EmptyBlockGetter, so
     * only the state itself decides it. Neighbours use rawState, so neighbouring bars are seen in
     * their unconnected default state.
     */
    public static BlockState state(Cell cell) {
        BlockState raw = rawState(cell);
        if (raw.is(Blocks.IRON_BARS)) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos neighborPos = cell.position().relative(direction);
                Cell neighbor = cells().get(neighborPos);
                BlockState neighborState = neighbor == null ? Blocks.AIR.defaultBlockState() : rawState(neighbor);
                boolean sturdy = neighborState.isFaceSturdy(EmptyBlockGetter.INSTANCE, neighborPos, direction.getOpposite());
                raw = raw.setValue(CrossCollisionBlock.PROPERTY_BY_DIRECTION.get(direction),
                        ((IronBarsBlock) Blocks.IRON_BARS)
                                .attachsTo(neighborState, sturdy));
            }
        }
        return raw;
    }

    /** Writes one chunk's authored cells; already full chunks are rejected. */
    public static int rasterize(ChunkAccess access) {
        // A LEVELCHUNK is already fully generated, so only proto chunks that are still being
        // generated are written.
        if (access.getPersistedStatus().getChunkType() == ChunkType.LEVELCHUNK) {
            throw new IllegalStateException("Never retrofit authored Ancient Cavern into old FULL chunk");
        }
        int written = 0;
        for (Cell cell : chunk(access.getPos().x(), access.getPos().z())) {
            BlockPos position = cell.position();
            // Any cell outside the dimension's build height aborts the whole call, rather than
            // leaving a partial structure behind.
            if (access.isOutsideBuildHeight(position)) {
                throw new IllegalStateException("Original Ancient Cavern clipped by dimension profile");
            }
            BlockState state = state(cell);
            access.setBlockState(position, state, 0);
            if (state.is(Blocks.SPAWNER)) {
                SpawnerBlockEntity spawner = new SpawnerBlockEntity(position, state);
                // The random source is seeded from the packed position, so the same spawner
                // position always gets the same randomness.
                spawner.setEntityId(spawner(cell), RandomSource.create(position.asLong()));
                access.setBlockEntity(spawner);
            }
            // Liquids and bars need updates that generation does not run, so these positions are
            // queued for the game's post-processing pass.
            if (!state.getFluidState().isEmpty() || state.is(Blocks.IRON_BARS)) access.markPosForPostProcessing(position);
            // On success the returned count equals the size of this chunk's cell list.
            written++;
        }
        return written;
    }

    private AncientCavernLayout() {}
}
