/*
 * Serializes a selected Crystevia batch of block writes and actors into an NBT compound, and reads
 * it back with strict validation. encode stores the origin once, collects distinct block states
 * into a palette, and flattens each write into four ints: the offset and the palette index. decode
 * checks the format and revision, rebuilds the palette, expands the cells relative to the origin,
 * and rejects anything outside the bounds it enforces. Both methods are stateless and depend on
 * the same field names and cell layout.
 */
package hu.belnevik.aoa.crystevia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class CrysteviaSelectedCodec {
  /**
   * Written into every payload and compared verbatim by decode, so changing this value makes every
   * previously stored payload unreadable.
   */
  public static final String REVISION = "original-aoa3.3.6-crystevia-worldcontent-1";

  private CrysteviaSelectedCodec() {
  }

  public static CompoundTag encode(CrysteviaWorldFeature.SelectedBatch batch) {
    // 1024 writes produce exactly 4096 cell ints, the same ceiling decode checks, so any batch
    // encode accepts also passes that size test.
    if (batch.writes().size() > 1024) {
      throw new IllegalArgumentException("Original single Crystevia execution unit exceeds its audited 1024-cell payload bound");
    }
    CompoundTag root = new CompoundTag();
    root.putInt("format", 1);
    root.putString("revision", REVISION);
    root.putString("kind", batch.kind());
    root.putString("purpose", batch.purpose().name());
    BlockPos origin = batch.origin();
    root.putIntArray("origin", new int[] {origin.getX(), origin.getY(), origin.getZ()});
    // Palette order is the order of first appearance in the writes' iteration order. indexOf
    // compares with equals in a linear scan, so its cost grows with the number of distinct states.
    ArrayList<BlockState> palette = new ArrayList<>();
    int[] cells = new int[batch.writes().size() * 4];
    int offset = 0;
    for (Map.Entry<BlockPos, BlockState> entry : batch.writes().entrySet()) {
      int index = palette.indexOf(entry.getValue());
      if (index < 0) {
        index = palette.size();
        palette.add(entry.getValue());
      }
      // Each cell holds the position relative to origin followed by its palette slot; for example,
      // a write at origin plus (1,2,3) with the first distinct state becomes 1,2,3,0. decode
      // limits these offsets to 64, 128 and 64 per axis, which encode does not check.
      BlockPos local = entry.getKey().subtract(origin);
      cells[offset++] = local.getX();
      cells[offset++] = local.getY();
      cells[offset++] = local.getZ();
      cells[offset++] = index;
    }
    ListTag stateTags = new ListTag();
    for (BlockState state : palette) {
      stateTags.add(NbtUtils.writeBlockState(state));
    }
    root.put("palette", stateTags);
    root.putIntArray("cells", cells);
    ListTag actors = new ListTag();
    for (CrysteviaPlans.Actor actor : batch.actors()) {
      CompoundTag tag = new CompoundTag();
      tag.putString("id", actor.entity());
      // Actor positions are already local, so they are stored as they are rather than subtracted
      // from origin.
      tag.putIntArray("relative", new int[] {actor.local().getX(), actor.local().getY(), actor.local().getZ()});
      tag.putFloat("yaw", actor.yaw());
      actors.add(tag);
    }
    root.put("actors", actors);
    return root;
  }

  public static CrysteviaWorldFeature.SelectedBatch decode(HolderGetter<Block> blocks, CompoundTag root) {
    // A missing format reads as 0 and a missing revision as empty, so both are rejected here.
    if (root.getIntOr("format", 0) != 1 || !root.getStringOr("revision", "").equals(REVISION)) {
      throw new IllegalArgumentException("Unsupported Crystevia selection payload/revision");
    }
    // A missing array makes orElseThrow throw NoSuchElementException rather than
    // IllegalArgumentException.
    int[] originArray = root.getIntArray("origin").orElseThrow();
    int[] cells = root.getIntArray("cells").orElseThrow();
    if (originArray.length != 3 || cells.length % 4 != 0 || cells.length > 4096) {
      throw new IllegalArgumentException("Invalid Crystevia selection geometry");
    }
    BlockPos origin = new BlockPos(originArray[0], originArray[1], originArray[2]);
    String kind = root.getStringOr("kind", "");
    // Besides the names in CrysteviaPlans.NAMES, WATERFALL and any kind ending in the ore or plant
    // suffix are accepted.
    if (!CrysteviaPlans.NAMES.contains(kind) && !kind.equals("WATERFALL")
        && !(kind.endsWith("_CRYSTAL_ORE") || kind.endsWith("_CRYSTAL_PLANT"))) {
      throw new IllegalArgumentException("Unknown Crystevia persisted execution unit");
    }
    ArrayList<BlockState> palette = new ArrayList<>();
    for (Tag value : root.getListOrEmpty("palette")) {
      if (!(value instanceof CompoundTag stateTag)) {
        throw new IllegalArgumentException("Invalid Crystevia state palette");
      }
      BlockState state = NbtUtils.readBlockState(blocks, stateTag);
      // Air is admitted only when the kind is WATERFALL. Re-encoding each state and comparing it
      // with the stored tag rejects any entry that does not round-trip exactly.
      if ((state.isAir() && !root.getStringOr("kind", "").equals("WATERFALL"))
          || !NbtUtils.writeBlockState(state).equals(stateTag)) {
        throw new IllegalArgumentException("Missing/unauthorized-air/noncanonical Crystevia binding in persisted selection");
      }
      palette.add(state);
    }
    LinkedHashMap<BlockPos, BlockState> writes = new LinkedHashMap<>();
    for (int offset = 0; offset < cells.length; offset += 4) {
      int paletteIndex = cells[offset + 3];
      if (paletteIndex < 0 || paletteIndex >= palette.size()
          || Math.abs(cells[offset]) > 64 || Math.abs(cells[offset + 1]) > 128
          || Math.abs(cells[offset + 2]) > 64) {
        throw new IllegalArgumentException("Invalid Crystevia palette index/geometry");
      }
      // The LinkedHashMap keeps the payload's cell order. A non-null result from put means two
      // cells share a position, and that payload is rejected instead of letting the later cell
      // win.
      if (writes.put(origin.offset(cells[offset], cells[offset + 1], cells[offset + 2]), palette.get(paletteIndex)) != null) {
        throw new IllegalArgumentException("Duplicate persisted Crystevia write cell");
      }
    }
    ArrayList<CrysteviaPlans.Actor> actors = new ArrayList<>();
    for (Tag value : root.getListOrEmpty("actors")) {
      if (!(value instanceof CompoundTag tag)) {
        throw new IllegalArgumentException("Invalid Crystevia actor");
      }
      int[] relative = tag.getIntArray("relative").orElseThrow();
      if (relative.length != 3) {
        throw new IllegalArgumentException("Invalid actor origin");
      }
      String entity = tag.getStringOr("id", "");
      float yaw = tag.getFloatOr("yaw", 0.0F);
      // The size check throws on the second actor, so at most one actor is ever returned. Ids must
      // come from a fixed two-entry set, and each relative coordinate must lie within 16.
      if (!Set.of("aoa3:crystal_lottoman", "aoa3:crystal_trader").contains(entity) || !Float.isFinite(yaw)
          || Math.abs(relative[0]) > 16 || Math.abs(relative[1]) > 16 || Math.abs(relative[2]) > 16 || actors.size() >= 1) {
        throw new IllegalArgumentException("Invalid original Crystevia actor selection");
      }
      actors.add(new CrysteviaPlans.Actor(entity, new BlockPos(relative[0], relative[1], relative[2]), yaw));
    }
    // Purpose.valueOf throws IllegalArgumentException for a missing or unknown purpose name, so
    // that case raises the same exception type as the other checks.
    return new CrysteviaWorldFeature.SelectedBatch(origin, root.getStringOr("kind", ""),
        CrysteviaWorldFeature.Purpose.valueOf(root.getStringOr("purpose", "")), writes, actors);
  }
}
