/*
 * Builds the preview catalog that clients receive and packs it into bounded network frames.
 * rebuild turns each configured bag's loot entries into rows, expanding grouped entries into one
 * row per output and pricing each stack through the recycle economy. pack then splits those rows
 * and the config JSON into parallel numbered frames under one generation number and publishes them
 * in the static list. Packet's codec writes and reads those frames, and Row's and Packet's
 * constructors validate every field on both sides, so a malformed frame fails on decode.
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

final class LootSnapshot {
    /**
     * Limits match the codec: bag ids fit the 64-char string cap, and slots stay between 0 and 5
     * with min no more than max. The icon is copied so later changes to the caller's stack cannot
     * alter the row.
     */
    record Row(String bag, ItemStack icon, int weight, long total, int minSlots, int maxSlots, boolean fixed, boolean secret, long reward, boolean functions) {
        Row {
            if (bag.length() > 64 || icon.isEmpty() || icon.getCount() > 64 || weight < 1 || total < weight || minSlots < 0 || maxSlots < minSlots || maxSlots > 5 || reward < 0) {
                throw new IllegalArgumentException("Invalid catalog row");
            }
            icon = icon.copy();
        }
    }
    /**
     * Starts at 0, so the first rebuild gets generation 1, which is the lowest value Packet
     * accepts.
     */
    static final AtomicLong GENERATION = new AtomicLong();
    /**
     * Replaced wholesale only after a rebuild succeeds; if any row or limit check throws, the
     * previous list stays published.
     */
    static List<Packet> packets = List.of();

    static void rebuild(MinecraftServer server, Map<String, List<LootCatalog.Entry>> entriesByBag) {
        List<Packet> result;
        // try-with-resources closes the startup values even when a row constructor throws.
        try (RecycleEconomy.StartupValues values = RecycleEconomy.startupValues(server)) {
            List<Row> rows = new ArrayList<>();
            for (BagDefinition bag : NativeConfig.bags()) {
                List<LootCatalog.Entry> entries = entriesByBag.getOrDefault(bag.id(), List.of());
                // The bag-wide denominator: entries weighted 3 and 1 give total 4, so the first
                // row previews as 3 in 4.
                long total = entries.stream().mapToLong(LootCatalog.Entry::weight).sum();
                for (LootCatalog.Entry entry : entries) {
                    // Grouped entries bypass the plain path entirely; each output gets its own
                    // preview weight and total, and is always marked as having functions.
                    if (GroupLootRoutes.grouped(entry)) {
                        for (GroupLootRoutes.Output output : GroupLootRoutes.outputs(entry)) {
                            rows.add(new Row(bag.id(), output.stack(), GroupLootRoutes.previewWeight(entry, output),
                                    GroupLootRoutes.previewTotal(total, output), bag.min(), bag.max(), bag.repeats().equals("fixed"), bag.secret(),
                                    values.value(output.stack()), true));
                        }
                        continue;
                    }
                    // An id that resolves to air gives an empty stack, which is skipped rather
                    // than rejected by Row's check.
                    ItemStack stack = entry.fixed() != null ? entry.fixed().copy()
                            : new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.id())));
                    if (stack.isEmpty()) continue;
                    boolean functions = entry.table() != null;
                    rows.add(new Row(bag.id(), stack, entry.weight(), total, bag.min(), bag.max(), bag.repeats().equals("fixed"), bag.secret(), values.value(stack), functions));
                }
            }
            result = pack(server, GENERATION.incrementAndGet(), NativeConfig.state().json().toString(), rows);
        }
        packets = result;
    }

    /**
     * Rejects configs over 2 MiB of chars and more than 32,768 rows before any encoding.
     */
    static List<Packet> pack(MinecraftServer server, long generation, String config, List<Row> rows) {
        if (config.length() > 2 * 1024 * 1024 || rows.size() > 32_768) {
            throw new IllegalArgumentException("Catalog exceeds bounded sync size");
        }
        List<List<Row>> rowFrames = new ArrayList<>();
        List<Row> current = new ArrayList<>();
        int currentBytes = 0;
        for (Row row : rows) {
            // Each row is encoded into a throwaway buffer just to measure its size; the finally
            // releases it even if encoding fails.
            RegistryFriendlyByteBuf probe = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            int rowBytes;
            try {
                writeRow(probe, row);
                rowBytes = probe.readableBytes();
            } finally {
                probe.release();
            }
            if (rowBytes > 128 * 1024) {
                throw new IllegalArgumentException("Single preview stack too large");
            }
            // Starts a new frame at 32 rows or when the next row would pass 160,000 bytes. With
            // 6,000-byte rows, 26 fill 156,000 and the 27th opens a new frame. A single row is at
            // most 131,072 bytes, so the first row never triggers this on an empty frame.
            if (current.size() >= 32 || currentBytes + rowBytes > 160_000) {
                rowFrames.add(List.copyOf(current));
                current.clear();
                currentBytes = 0;
            }
            current.add(row);
            currentBytes += rowBytes;
        }
        if (!current.isEmpty()) {
            rowFrames.add(List.copyOf(current));
        }
        List<String> chunks = new ArrayList<>();
        // Chunks of at most 16,384 chars match the limit used by writeUtf and readUtf on the
        // config field.
        for (int start = 0; start < config.length(); ) {
            int end = Math.min(start + 16_384, config.length());
            // Keep a surrogate pair within one chunk
            if (end < config.length() && Character.isHighSurrogate(config.charAt(end - 1)) && Character.isLowSurrogate(config.charAt(end))) end--;
            chunks.add(config.substring(start, end));
            start = end;
        }
        // Row frames and config chunks travel side by side: 3 row frames and 1 chunk give 3
        // packets, the last two with an empty config. At least one packet is always sent, even for
        // an empty catalog.
        int batches = Math.max(1, Math.max(rowFrames.size(), chunks.size()));
        if (batches > 4096) throw new IllegalArgumentException("Too many catalog frames");
        List<Packet> packets = new ArrayList<>();
        for (int index = 0; index < batches; index++) {
            packets.add(new Packet(generation, index, batches, index < chunks.size() ? chunks.get(index) : "",
                    index < rowFrames.size() ? rowFrames.get(index) : List.of()));
        }
        return List.copyOf(packets);
    }

    record Packet(long generation, int index, int batches, String config, List<Row> rows) implements CustomPacketPayload {
        static final Type<Packet> TYPE = new Type<>(Identifier.parse("lootbags:catalog"));
        Packet {
            // The same checks run when decoding, so an out-of-range index or batch count from the
            // wire is rejected.
            if (generation < 1 || batches < 1 || batches > 4096 || index < 0 || index >= batches
                    || config.length() > 16_384 || rows.size() > 32) throw new IllegalArgumentException("Invalid catalog frame");
            rows = List.copyOf(rows);
        }
        static final StreamCodec<RegistryFriendlyByteBuf, Packet> CODEC = new StreamCodec<>() {
            public Packet decode(RegistryFriendlyByteBuf buf) {
                // Checks the bytes left in the buffer before anything is read. Rows cap near
                // 160,000 bytes and config near 49,152, so frames from pack stay under 256 KiB.
                if (buf.readableBytes() > 256 * 1024) throw new IllegalArgumentException("Oversized catalog frame");
                long generation = buf.readLong();
                int index = buf.readVarInt();
                int batches = buf.readVarInt();
                String config = buf.readUtf(16_384);
                int rowCount = buf.readVarInt();
                // Also rejects a negative count read from the wire.
                if (rowCount < 0 || rowCount > 32) throw new IllegalArgumentException("Too many rows");
                List<Row> rows = new ArrayList<>();
                for (int i = 0; i < rowCount; i++) rows.add(readRow(buf));
                return new Packet(generation, index, batches, config, rows);
            }

            public void encode(RegistryFriendlyByteBuf buf, Packet packet) {
                // The size is measured from this frame's own start, so earlier contents of the
                // buffer do not count.
                int start = buf.writerIndex();
                buf.writeLong(packet.generation);
                buf.writeVarInt(packet.index);
                buf.writeVarInt(packet.batches);
                buf.writeUtf(packet.config, 16_384);
                buf.writeVarInt(packet.rows.size());
                for (Row row : packet.rows) writeRow(buf, row);
                if (buf.writerIndex() - start > 256 * 1024) throw new IllegalArgumentException("Oversized catalog frame");
            }
        };
        public Type<Packet> type() {
            return TYPE;
        }
    }

    /**
     * Field order here must match readRow exactly; any change has to be made in both.
     */
    static void writeRow(RegistryFriendlyByteBuf buf, Row row) {
        buf.writeUtf(row.bag, 64);
        ItemStack.STREAM_CODEC.encode(buf, row.icon);
        buf.writeVarInt(row.weight);
        buf.writeVarLong(row.total);
        buf.writeVarInt(row.minSlots);
        buf.writeVarInt(row.maxSlots);
        buf.writeBoolean(row.fixed);
        buf.writeBoolean(row.secret);
        buf.writeVarLong(row.reward);
        buf.writeBoolean(row.functions);
    }

    static Row readRow(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads happen in the same
        // order as writeRow's writes.
        return new Row(buf.readUtf(64), ItemStack.STREAM_CODEC.decode(buf), buf.readVarInt(), buf.readVarLong(),
                buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readVarLong(), buf.readBoolean());
    }

    private LootSnapshot() {
    }
}
