/*
 * Collects a whole tower in memory (block writes, spawner types, loot chests and one golem) and
 * then places it in a single step. Builders call setBlockState, spawner, chest and golem, while
 * getBlockState reads pending writes layered over the live world. freeze fixes the bounding
 * volume, checks it and pairs adjacent chests; after that, any further change throws. commit runs
 * freeze, takes a safety permit and a persisted ledger reservation for that volume, writes the
 * blocks, and configures the spawners and chests those blocks created. It then spawns the golems
 * and finally marks the reservation complete.
 */
package hu.belnevik.battletowers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public sealed class TowerPlan permits SurfaceTowerPlan {
  private final ServerLevel level;
  /**
   * Seeded from the constructor, so the same seed and the same builder calls give the same random
   * choices, including the loot rolled in commit.
   */
  public final Random rand;
  public record Chest(int stage, int attempts) {}
  public record Golem(BlockPos pos, int type) {}

  /**
   * Linked maps keep insertion order, so commit places blocks in the order they were written; a
   * second write to a position replaces the state but keeps the first position's place in that
   * order.
   */
  private final Map<BlockPos, BlockState> writes = new LinkedHashMap<>();
  private final Map<BlockPos, Identifier> spawners = new LinkedHashMap<>();
  private final Map<BlockPos, Chest> chests = new LinkedHashMap<>();
  private final List<Golem> golems = new ArrayList<>();
  /**
   * frozen blocks edits once freeze has run; committed blocks a second commit.
   */
  private boolean frozen, committed;
  private BoundingBox volume;

  public TowerPlan(ServerLevel level, long seed) {
    this.level = level;
    this.rand = new Random(seed);
  }

  public String dimension() {
    return level.dimension().identifier().toString();
  }

  public int surfaceBlockY(int x, int z) {
    // The heightmap gives the first Y above the highest motion-blocking, non-leaf block, so
    // subtracting one gives that block's own Y.
    return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
  }

  public BlockState getBlockState(BlockPos pos) {
    // A pending write hides the world state at the same position, so later builder steps see
    // earlier ones.
    return writes.getOrDefault(pos, level.getBlockState(pos));
  }

  public void setBlockState(BlockPos pos, BlockState state) {
    setBlockState(pos, state, Block.UPDATE_CLIENTS);
  }

  public void setBlockState(BlockPos pos, BlockState state, int flags) {
    if (frozen) {
      throw new IllegalStateException("Frozen tower plan");
    }
    if (level.isOutsideBuildHeight(pos)) {
      throw new IllegalStateException("Tower outside build height");
    }
    // Stored as an immutable copy so that a mutable position the caller reuses cannot shift keys
    // afterwards.
    writes.put(pos.immutable(), state);
  }

  public void spawner(BlockPos pos, Identifier type) {
    mutable();
    spawners.put(pos.immutable(), type);
  }

  public void chest(BlockPos pos, int stage, int attempts) {
    mutable();
    chests.put(pos.immutable(), new Chest(stage, attempts));
  }

  public void golem(BlockPos pos, int variant) {
    mutable();
    golems.add(new Golem(pos.immutable(), variant));
  }

  private void mutable() {
    if (frozen) {
      throw new IllegalStateException("Frozen tower plan");
    }
  }

  private static BoundingBox copy(BoundingBox volume) {
    return new BoundingBox(
        volume.minX(), volume.minY(), volume.minZ(), volume.maxX(), volume.maxY(), volume.maxZ());
  }

  public int lootStage(int difficulty) {
    // Clamps to 1 through 10: 0 gives 1, 7 stays 7, 15 gives 10.
    return Math.clamp(difficulty, 1, 10);
  }

  public int writeCount() {
    return writes.size();
  }

  public Map<BlockPos, BlockState> writes() {
    return Collections.unmodifiableMap(writes);
  }

  public Map<BlockPos, Chest> chests() {
    return Collections.unmodifiableMap(chests);
  }

  public Map<BlockPos, Identifier> spawners() {
    return Collections.unmodifiableMap(spawners);
  }

  public List<Golem> golems() {
    return List.copyOf(golems);
  }

  public BoundingBox freeze() {
    if (frozen) {
      // A repeated call returns a fresh copy of the same volume without rechecking anything.
      return copy(volume);
    }
    if (writes.isEmpty() || golems.size() != 1) {
      throw new IllegalStateException("Original surface tower requires one golem and nonempty geometry");
    }

    // Starts from the tight box around all written positions, which the check above guarantees is
    // nonempty.
    volume = BoundingBox.encapsulatingPositions(writes.keySet()).orElseThrow();
    for (Golem golem : golems) {
      BlockPos pos = golem.pos();
      // Adds a 16 by 16 column around the golem, from 80 below to 8 above, clamped to the level's
      // Y limits; for a golem at (100, 70, 200) with min Y -64 that is x 92..107, y -10..78, z
      // 192..207.
      volume.encapsulate(
          new BoundingBox(
              pos.getX() - 8,
              Math.max(level.getMinY(), pos.getY() - 80),
              pos.getZ() - 8,
              pos.getX() + 7,
              Math.min(level.getMaxY(), pos.getY() + 8),
              pos.getZ() + 7));
    }
    // Spawners and chests are keyed separately from writes, so their positions are checked against
    // the finished volume here.
    for (BlockPos pos : spawners.keySet()) {
      if (!volume.isInside(pos)) {
        throw new IllegalStateException("Spawner outside plan");
      }
    }
    for (BlockPos pos : chests.keySet()) {
      if (!volume.isInside(pos)) {
        throw new IllegalStateException("Chest outside plan");
      }
    }

    // Only west and east neighbours are paired. For each one, the LEFT variant is kept when its
    // connected direction points at the neighbour, and otherwise RIGHT, so both halves of a pair
    // agree.
    for (BlockPos pos : chests.keySet()) {
      BlockState state = writes.get(pos);
      for (Direction direction : List.of(Direction.WEST, Direction.EAST)) {
        if (chests.containsKey(pos.relative(direction))) {
          BlockState left = state.setValue(ChestBlock.TYPE, ChestType.LEFT);
          writes.put(
              pos,
              ChestBlock.getConnectedDirection(left) == direction
                  ? left
                  : state.setValue(ChestBlock.TYPE, ChestType.RIGHT));
          break;
        }
      }
    }
    frozen = true;
    return copy(volume);
  }

  public List<LegacyGolem> commit() {
    if (!level.getServer().isSameThread()) {
      throw new IllegalStateException("Tower writes require the server thread");
    }
    if (committed) {
      throw new IllegalStateException("Tower already committed");
    }

    // freeze runs first, so the volume reserved is exactly the one checked, and later edits are
    // impossible.
    BoundingBox volume = freeze();
    TowerSafety.Permit safety = TowerSafety.reserve(level, volume);
    // Checked again just before the ledger write, against the same authority and padded box.
    safety.revalidate(level);
    TowerLedger.Entry reservation = TowerLedger.reserve(level, volume);
    // Set before any block is placed, so a commit that fails midway cannot be retried on this
    // plan; its incomplete ledger row also keeps the area reserved.
    committed = true;

    for (var write : writes.entrySet()) {
      if (!volume.isInside(write.getKey())) {
        throw new IllegalStateException("Out-of-volume tower write");
      }
      level.setBlock(write.getKey(), write.getValue(), Block.UPDATE_CLIENTS);
    }

    // Spawner and chest block entities must already exist from the block writes above, so these
    // loops must follow that one.
    for (var spawner : spawners.entrySet()) {
      if (!(level.getBlockEntity(spawner.getKey()) instanceof SpawnerBlockEntity spawnerEntity)) {
        throw new IllegalStateException("Missing native spawner at " + spawner.getKey());
      }
      EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(spawner.getValue());
      if (type == null) {
        throw new IllegalStateException("Missing spawner type " + spawner.getValue());
      }
      spawnerEntity.setEntityId(type, level.getRandom());
      spawnerEntity.setChanged();
    }

    for (var chest : chests.entrySet()) {
      if (!(level.getBlockEntity(chest.getKey()) instanceof ChestBlockEntity chestEntity)) {
        throw new IllegalStateException("Missing native chest");
      }
      LegacyLoot.fill(level, chestEntity, chest.getValue().stage(), chest.getValue().attempts(), rand);
      chestEntity.setChanged();
    }

    List<LegacyGolem> mounted = new ArrayList<>();
    for (Golem golem : golems) {
      LegacyGolem entity = new LegacyGolem(BattleTowers.GOLEM.get(), level);
      entity.configure(golem.type(), golem.pos(), volume);
      entity.setPos(
          golem.pos().getX() + 0.5,
          golem.pos().getY(),
          golem.pos().getZ() + 0.5);
      if (!level.addFreshEntity(entity)) {
        throw new IllegalStateException("Native golem spawn rejected");
      }
      mounted.add(entity);
    }
    // Marked complete only after every step has succeeded; any earlier throw leaves the row
    // incomplete.
    TowerLedger.complete(level, reservation.id());
    return mounted;
  }

  /**
   * Only smooth stone varies with type: 1 gives sandstone, 3 gives cobblestone, and anything else
   * gives smooth stone; any other block keeps its default state.
   */
  static BlockState floorState(Block selected, int type) {
    if (selected == Blocks.SMOOTH_STONE) {
      return switch (type) {
        case 1 -> Blocks.SANDSTONE.defaultBlockState();
        case 3 -> Blocks.COBBLESTONE.defaultBlockState();
        default -> Blocks.SMOOTH_STONE.defaultBlockState();
      };
    }
    return selected.defaultBlockState();
  }
}
