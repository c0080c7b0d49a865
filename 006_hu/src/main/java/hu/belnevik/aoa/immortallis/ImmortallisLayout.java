/*
 * Builds a fixed structure from nine bundled room JSON resources and writes it into chunks during
 * generation. load lazily parses the rooms into cells keyed by absolute position, then checks a
 * combined SHA-256, the cell count, the bounds and the chunk footprint before grouping cells by
 * chunk. bind must succeed once before any placement: it checks that every role in the layout maps
 * to a block or spawner entity whose registry id matches the role name, then publishes the
 * bindings. rasterize resolves each cell of a chunk through state and spawner and writes it,
 * adding spawner block entities.
 */
package hu.belnevik.aoa.immortallis;

import com.google.gson.JsonParser;

import java.io.IOException;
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
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** The original Immortallis geometry, loaded from the bundled room resources and verified against a fixed hash. */
public final class ImmortallisLayout {
  /**
   * Expected hex digest of the combined per-room digest computed in load; any change to a room's
   * bytes, name or order makes load throw.
   */
  public static final String LAYOUT_SHA256 =
      "307e9036fe6cdcbc3072e7066c726f32bfba3154ad2dd2838e869f135df95fd6";
  /**
   * Origin that every room cell offset is added to, so an offset of (10, 3, 43) lands on (-5, 20,
   * 3).
   */
  public static final BlockPos BASE = new BlockPos(-15, 17, -40);
  public static final BlockPos ARRIVAL = new BlockPos(-5, 20, 3);
  /**
   * Inclusive box that every loaded cell must lie inside, otherwise load throws.
   */
  public static final BoundingBox BOUNDS = new BoundingBox(-8, 17, -40, 239, 42, 45);

  /** One authored block of the layout: absolute position, source role and optional facing. */
  public record Cell(BlockPos position, String sourceRole, String facing) {}

  /** Actual source-instance bindings needed to materialize every verified exact role. */
  public record Bindings(
      Map<String, BlockState> sourceRoles,
      Map<String, EntityType<?>> genuineSpawnerSpecies,
      Function<Direction, BlockState> portalOrientation) {
    /**
     * Map.copyOf stores immutable copies and throws on null keys or values, so later changes to
     * the caller's maps cannot alter a verified binding.
     */
    public Bindings {
      sourceRoles = Map.copyOf(sourceRoles);
      genuineSpawnerSpecies = Map.copyOf(genuineSpawnerSpecies);
      Objects.requireNonNull(portalOrientation);
    }
  }

  private static final Set<String> SPECIES =
      Set.of(
          "fenix",
          "ghastus",
          "goldum",
          "goldus",
          "reaver",
          "shavo",
          "skeledon",
          "skelekyte",
          "urioh",
          "urv",
          "visage");

  /**
   * Written once under the class lock in bind and read without locking by state and spawner, so
   * volatile makes the fully checked record visible to those readers.
   */
  private static volatile Bindings bindings;
  private static Map<Long, List<Cell>> chunks;
  private static Map<BlockPos, Cell> all;

  private ImmortallisLayout() {}

  public static synchronized void bind(Bindings bindings) {
    // Only one binding is ever accepted, and a second call fails before any checks run.
    if (ImmortallisLayout.bindings != null) throw new IllegalStateException("Duplicate Immortallis map binding");
    load();
    for (Cell cell : all.values()) {
      var role = cell.sourceRole();
      if (role.endsWith("_SPAWNER")) {
        // Strips everything up to the colon and the trailing _SPAWNER, so a role ending in
        // ":URV_SPAWNER" looks up the species "urv", which must be registered as aoa3:urv.
        var species = role.substring(role.indexOf(':') + 1, role.length() - "_SPAWNER".length())
            .toLowerCase(Locale.ROOT);
        var type = Objects.requireNonNull(bindings.genuineSpawnerSpecies().get(species),
            "Missing actual instance species " + species);
        if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).equals(Identifier.parse("aoa3:" + species)))
          throw new IllegalArgumentException("Cannot fake an Immortallis spawner actor");
      } else {
        var block = Objects.requireNonNull(bindings.sourceRoles().get(role),
            "Missing actual source instance block " + role);
        if (block.isAir()) throw new IllegalArgumentException("Air cannot replace authored instance material");
        // Lava is the one role checked against a vanilla id; any other role maps to aoa3 plus its
        // lower-cased suffix, so "BlockRegister:IMMORTALLIS_PORTAL" must bind to
        // aoa3:immortallis_portal.
        var expected = role.equals("Blocks:LAVA")
            ? Identifier.parse("minecraft:lava")
            : Identifier.parse("aoa3:" + role.substring(role.indexOf(':') + 1).toLowerCase(Locale.ROOT));
        if (!BuiltInRegistries.BLOCK.getKey(block.getBlock()).equals(expected))
          throw new IllegalArgumentException("Cannot substitute genuine functional instance role " + role);
      }
    }
    // The field is assigned only after every cell has passed, so a failed bind leaves the layout
    // unbound and the call can be retried.
    ImmortallisLayout.bindings = bindings;
  }

  private static synchronized void load() {
    // The chunks field is assigned last in this method, so a non-null value means every check has
    // already passed.
    if (chunks != null) return;
    var loaded = new LinkedHashMap<BlockPos, Cell>();
    // Digest over every room's name and content hash, compared against LAYOUT_SHA256
    MessageDigest resources;
    try {
      resources = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    }
    // Rooms are hashed in fixed order 1 to 9; each adds a line "roomN.json:<hex SHA-256 of its
    // bytes>" followed by a newline to the combined digest.
    for (int i = 1; i <= 9; i++) {
      try (var in = ImmortallisLayout.class.getResourceAsStream("/aoa3/immortallis/rooms/room" + i + ".json")) {
        if (in == null) throw new IllegalStateException("Missing original Immortallis room " + i);
        var bytes = in.readAllBytes();
        resources.update(("room" + i + ".json:"
            + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)) + "\n")
            .getBytes(StandardCharsets.UTF_8));
        var root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        var bindings = root.getAsJsonObject("bindings");
        for (var element : root.getAsJsonArray("ordered_cells")) {
          var cell = element.getAsJsonArray();
          // Each cell is an array of x, y and z offsets from BASE followed by a key into the
          // room's bindings object, which supplies the role and a facing that may be JSON null.
          var position = BASE.offset(cell.get(0).getAsInt(), cell.get(1).getAsInt(), cell.get(2).getAsInt());
          var binding = bindings.getAsJsonObject(cell.get(3).getAsString());
          var facing = binding.get("facing");
          // A position repeated by a later cell replaces the earlier cell but keeps the slot where
          // that position was first inserted.
          loaded.put(position, new Cell(position, binding.get("source_binding").getAsString(),
              facing.isJsonNull() ? null : facing.getAsString()));
        }
      } catch (IOException | NoSuchAlgorithmException e) {
        throw new IllegalStateException(e);
      }
    }
    if (!HexFormat.of().formatHex(resources.digest()).equals(LAYOUT_SHA256))
      throw new IllegalStateException("Original fixed instance resource hash changed");
    if (loaded.size() != 26_438) throw new IllegalStateException("Original Immortallis map cell count changed");

    var byChunk = new LinkedHashMap<Long, List<Cell>>();
    for (Cell cell : loaded.values()) {
      if (!BOUNDS.isInside(cell.position())) throw new IllegalStateException("Original instance bounds changed");
      // An arithmetic shift rounds down, so x = -8 falls in chunk -1 and x = 239 in chunk 14.
      byChunk.computeIfAbsent(new ChunkPos(cell.position().getX() >> 4, cell.position().getZ() >> 4).pack(),
          k -> new ArrayList<>()).add(cell);
    }
    // The bounds span chunk columns -1 to 14 and rows -3 to 2, which is 96 chunks, and exactly 51
    // of them must hold cells.
    if (byChunk.size() != 51) throw new IllegalStateException("Original instance chunk footprint changed");
    byChunk.replaceAll((k, v) -> List.copyOf(v));
    chunks = Map.copyOf(byChunk);
    all = Collections.unmodifiableMap(loaded);
  }

  public static Map<BlockPos, Cell> cells() { load(); return all; }
  /**
   * Takes chunk coordinates, not block coordinates, and returns an empty list for chunks with no
   * cells.
   */
  public static List<Cell> chunk(int x, int z) { load(); return chunks.getOrDefault(new ChunkPos(x, z).pack(), List.of()); }
  public static boolean isSourceSpawner(BlockPos pos) { load(); var cell = all.get(pos); return cell != null && cell.sourceRole().endsWith("_SPAWNER"); }

  public static EntityType<?> spawner(Cell cell) {
    // Throws until bind has succeeded; the species is parsed from the role the same way bind
    // parsed it.
    var bindings = Objects.requireNonNull(ImmortallisLayout.bindings, "Original instance map is not bound");
    var role = cell.sourceRole();
    return Objects.requireNonNull(bindings.genuineSpawnerSpecies()
        .get(role.substring(role.indexOf(':') + 1, role.length() - "_SPAWNER".length()).toLowerCase(Locale.ROOT)));
  }

  /** Resolves the bound block state for a cell, applying its facing where one is set. */
  public static BlockState state(Cell cell) {
    var bindings = Objects.requireNonNull(ImmortallisLayout.bindings, "Original instance map is not bound");
    // Spawner cells always become a plain spawner block; their entity type is set separately by
    // rasterize through spawner.
    if (cell.sourceRole().endsWith("_SPAWNER")) return Blocks.SPAWNER.defaultBlockState();
    if (cell.sourceRole().equals("BlockRegister:IMMORTALLIS_PORTAL")) {
      // The stored facing must be an enum constant name such as "NORTH", and the portal state is
      // checked again here because it comes from a function, not a verified map.
      var state = bindings.portalOrientation().apply(Direction.valueOf(cell.facing()));
      if (state.isAir() || !BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(Identifier.parse("aoa3:immortallis_portal")))
        throw new IllegalArgumentException("Missing genuine original instance exit portal");
      return state;
    }
    var state = bindings.sourceRoles().get(cell.sourceRole());
    // Any other cell with a facing gets it through the ladder FACING property.
    return cell.facing() == null ? state : state.setValue(LadderBlock.FACING, Direction.valueOf(cell.facing()));
  }

  /** Materializes one non-FULL chunk; old FULL chunks are intentionally untouchable. */
  public static int rasterize(ChunkAccess chunk) {
    // Only chunks that are still in generation are written; a chunk already persisted as a full
    // level chunk is refused.
    if (chunk.getPersistedStatus().getChunkType() == ChunkType.LEVELCHUNK)
      throw new IllegalStateException("Never retrofit original instance geometry into an old FULL chunk");
    int count = 0;
    for (Cell cell : chunk(chunk.getPos().x(), chunk.getPos().z())) {
      var pos = cell.position();
      // A cell outside the build height throws, so the dimension's height has to contain the whole
      // structure.
      if (chunk.isOutsideBuildHeight(pos)) throw new IllegalStateException("Actual instance dimension clips original geometry");
      var state = state(cell);
      // Writing through the chunk with flag 0 sends no block updates while the chunk is still
      // generating.
      chunk.setBlockState(pos, state, 0);
      if (state.is(Blocks.SPAWNER)) {
        var spawner = new SpawnerBlockEntity(pos, state);
        // The spawner random is seeded from the block position, so the same spawner always gets
        // the same setup.
        spawner.setEntityId(spawner(cell), RandomSource.create(pos.asLong()));
        chunk.setBlockEntity(spawner);
      }
      // Fluids and ladders are queued for post-processing so they get an update once the chunk is
      // finished.
      if (!state.getFluidState().isEmpty() || state.getBlock() instanceof LadderBlock) chunk.markPosForPostProcessing(pos);
      count++;
    }
    return count;
  }

}
