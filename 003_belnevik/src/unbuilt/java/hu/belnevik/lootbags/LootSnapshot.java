/*
 * Flattens the per-bag loot catalog into validated preview rows and ships them, along with the
 * config JSON text, as a numbered list of network frames that all share one fresh generation.
 * rebuild walks every configured bag and makes one row per grouped output or per plain entry. pack
 * measures each row's encoded size to batch the rows and cuts the config into parts of at most 16K
 * chars. Each frame carries its index and the total count so the set can be reassembled. The same
 * limits are enforced when building, constructing, encoding and decoding frames and rows.
 */
package hu.belnevik.lootbags;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

// Generation-tagged complete catalog replication split into bounded frames.
// Frames are bounds-checked at encode and decode.
final class LootSnapshot {
  /**
   * Incremented once per rebuild, so the first generation is 1, which meets Packet's generation >=
   * 1 check.
   */
  static final AtomicLong GENERATION = new AtomicLong();
  /**
   * Replaced as a whole on each rebuild with an unmodifiable list, and empty until the first
   * rebuild.
   */
  static List<Packet> packets = List.of();

  static void rebuild(MinecraftServer server, Map<String, List<LootCatalog.Entry>> catalog) {
    var rows = new ArrayList<Row>();
    for (var bag : NativeConfig.bags()) {
      // A bag with no catalog entry contributes no rows.
      var entries = catalog.getOrDefault(bag.id(), List.of());
      // Denominator shared by every plain row of the bag; for example, weights 3 and 7 give rows
      // 3/10 and 7/10, and Row requires total >= weight.
      long total = entries.stream().mapToLong(LootCatalog.Entry::weight).sum();
      for (var entry : entries) {
        // Grouped entries expand into one row per output, taking weight and total from
        // GroupLootRoutes, and always set the functions flag.
        if (GroupLootRoutes.grouped(entry))
          for (var output : GroupLootRoutes.outputs(entry))
            rows.add(new Row(
                bag.id(),
                output.stack(),
                GroupLootRoutes.previewWeight(entry, output),
                GroupLootRoutes.previewTotal(total, output),
                bag.min(),
                bag.max(),
                bag.repeats().equals("fixed"),
                bag.secret(),
                RecycleEconomy.value(output.stack()),
                true));
        else {
          // Uses the entry's fixed stack when present, otherwise a default stack of the item found
          // by the entry's id.
          var stack =
              entry.fixed() != null
                  ? entry.fixed().copy()
                  : new ItemStack(BuiltInRegistries.ITEM
                      .getValue(Identifier.parse(entry.id())));
          // A stack that comes out empty is skipped here, because the Row constructor would throw
          // on an empty icon.
          if (!stack.isEmpty())
            rows.add(new Row(
                bag.id(),
                stack,
                entry.weight(),
                total,
                bag.min(),
                bag.max(),
                bag.repeats().equals("fixed"),
                bag.secret(),
                RecycleEconomy.value(stack),
                entry.table() != null));
        }
      }
    }

    packets =
        pack(server, GENERATION.incrementAndGet(), NativeConfig.state().json().toString(), rows);
  }

  static List<Packet> pack(
      MinecraftServer server, long generation, String config, List<Row> rows) {
    // A config over 2 MiB of chars or more than 32,768 rows is refused before any encoding.
    if (config.length() > 2 * 1024 * 1024 || rows.size() > 32_768)
      throw new IllegalArgumentException("Catalog exceeds bounded sync size");
    var rowBatches = new ArrayList<List<Row>>();
    var current = new ArrayList<Row>();
    int bytes = 0;
    for (var row : rows) {
      // Each row is encoded into a scratch buffer only to measure its exact wire size, and the
      // buffer is released even if encoding throws.
      var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
      int length;
      try {
        writeRow(buffer, row);
        length = buffer.readableBytes();
      } finally {
        buffer.release();
      }
      // Capping one row at 128 KiB keeps a full frame under the 256 KiB limit that the codec
      // checks.
      if (length > 128 * 1024)
        throw new IllegalArgumentException("Single preview stack too large");
      // The batch is closed before this row is added if it already has 32 rows or the row would
      // push it past 160,000 bytes; a batch at 150,000 bytes plus a 20,000-byte row starts a new
      // batch. An empty batch never closes here, since one row is at most 131,072 bytes.
      if (current.size() >= 32 || bytes + length > 160_000) {
        rowBatches.add(List.copyOf(current));
        current.clear();
        bytes = 0;
      }
      current.add(row);
      bytes += length;
    }
    if (!current.isEmpty()) rowBatches.add(List.copyOf(current));
    var configParts = new ArrayList<String>();
    // A 40,000-char config splits into parts of 16,384, 16,384 and 7,232 chars.
    for (int start = 0; start < config.length(); ) {
      int end = Math.min(start + 16 * 1024, config.length());
      // Never split a surrogate pair across two parts.
      if (end < config.length()
          && Character.isHighSurrogate(config.charAt(end - 1))
          && Character.isLowSurrogate(config.charAt(end))) end--;
      // When a pair would straddle the cut, this part holds 16,383 chars and the pair opens the
      // next part.
      configParts.add(config.substring(start, end));
      start = end;
    }

    // The frame count is the longer of the two lists and at least 1, so an empty catalog still
    // sends one frame; the shorter list is padded with empty config and no rows.
    int total = Math.max(1, Math.max(rowBatches.size(), configParts.size()));
    if (total > 4096) throw new IllegalArgumentException("Too many catalog frames");
    var frames = new ArrayList<Packet>();
    for (int i = 0; i < total; i++)
      frames.add(new Packet(
          generation,
          i,
          total,
          i < configParts.size() ? configParts.get(i) : "",
          i < rowBatches.size() ? rowBatches.get(i) : List.of()));
    return List.copyOf(frames);
  }

  record Packet(long generation, int index, int batches, String config, List<Row> rows)
      implements CustomPacketPayload {
    static final Type<Packet> TYPE =
        new Type<>(Identifier.parse("lootbags:catalog"));

    /**
     * Checks every frame, whether built or decoded, and stores an unmodifiable copy of the rows.
     */
    Packet {
      if (generation < 1
          || batches < 1
          || batches > 4096
          || index < 0
          || index >= batches
          || config.length() > 16 * 1024
          || rows.size() > 32) throw new IllegalArgumentException("Invalid catalog frame");
      rows = List.copyOf(rows);
    }

    @Override
    public Type<Packet> type() {
      return TYPE;
    }

    static final StreamCodec<RegistryFriendlyByteBuf, Packet> CODEC =
        new StreamCodec<>() {
          @Override
          public Packet decode(RegistryFriendlyByteBuf buffer) {
            // Checks the whole readable remainder before anything is read.
            if (buffer.readableBytes() > 256 * 1024)
              throw new IllegalArgumentException("Oversized catalog frame");
            long generation = buffer.readLong();
            int index = buffer.readVarInt();
            int batches = buffer.readVarInt();
            // The read limit matches the 16K limit used by encode and pack.
            var config = buffer.readUtf(16 * 1024);
            int count = buffer.readVarInt();
            // The row count is bounded before the loop, so a bad count cannot drive unbounded
            // reads.
            if (count < 0 || count > 32) throw new IllegalArgumentException("Too many rows");
            var rows = new ArrayList<Row>();
            for (int i = 0; i < count; i++) rows.add(readRow(buffer));
            // The constructor re-checks generation, index, batches and sizes on the received
            // values.
            return new Packet(generation, index, batches, config, rows);
          }

          @Override
          public void encode(RegistryFriendlyByteBuf buffer, Packet packet) {
            // Records the writer position so the check after writing measures only this frame's
            // bytes.
            int start = buffer.writerIndex();
            buffer.writeLong(packet.generation);
            buffer.writeVarInt(packet.index);
            buffer.writeVarInt(packet.batches);
            buffer.writeUtf(packet.config, 16 * 1024);
            buffer.writeVarInt(packet.rows.size());
            for (var row : packet.rows) writeRow(buffer, row);
            if (buffer.writerIndex() - start > 256 * 1024)
              throw new IllegalArgumentException("Oversized catalog frame");
          }
        };
  }

  /**
   * The field order must match readRow exactly, because no field is tagged.
   */
  static void writeRow(RegistryFriendlyByteBuf buffer, Row row) {
    buffer.writeUtf(row.bag, 64);
    ItemStack.STREAM_CODEC.encode(buffer, row.icon);
    buffer.writeVarInt(row.weight);
    buffer.writeVarLong(row.total);
    buffer.writeVarInt(row.minSlots);
    buffer.writeVarInt(row.maxSlots);
    buffer.writeBoolean(row.fixed);
    buffer.writeBoolean(row.secret);
    buffer.writeVarLong(row.reward);
    buffer.writeBoolean(row.functions);
  }

  /**
   * Java evaluates the arguments left to right, so the reads follow writeRow's order.
   */
  static Row readRow(RegistryFriendlyByteBuf buffer) {
    return new Row(
        buffer.readUtf(64),
        ItemStack.STREAM_CODEC.decode(buffer),
        buffer.readVarInt(),
        buffer.readVarLong(),
        buffer.readVarInt(),
        buffer.readVarInt(),
        buffer.readBoolean(),
        buffer.readBoolean(),
        buffer.readVarLong(),
        buffer.readBoolean());
  }

  record Row(
      String bag,
      ItemStack icon,
      int weight,
      long total,
      int minSlots,
      int maxSlots,
      boolean fixed,
      boolean secret,
      long reward,
      boolean functions) {
    /**
     * Slot counts must satisfy 0 <= minSlots <= maxSlots <= 5, and the icon is copied so the
     * caller's stack can change without altering the row.
     */
    Row {
      if (bag.length() > 64
          || icon.isEmpty()
          || icon.getCount() > 64
          || weight < 1
          || total < weight
          || minSlots < 0
          || maxSlots < minSlots
          || maxSlots > 5
          || reward < 0) throw new IllegalArgumentException("Invalid catalog row");
      icon = icon.copy();
    }
  }

  private LootSnapshot() {}
}
